/*
 * Finds the device's position once and optionally turns it into an address, reporting to a
 * listener with code 0 (success), -1 (failure) or 1 (settings need resolving). A start connects
 * GoogleApiClient, checks the location settings in onResult, then requests updates from the fused
 * provider, or from LocationManager's GPS provider when only GPS is usable. Each fix stops all
 * updates and is judged for accuracy and age, then succeeds, fails, or schedules a restart one
 * second later. One 9000 ms budget, kept in mStartTime and enforced by a timeout handler, covers a
 * start and its restarts. The Handlers are created with no Looper argument, so the controller must
 * be built on a thread that has a Looper, and destroy should be its last call.
 */
package elveto.activity.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

import app.device.AddressInfo;
import app.util.DisasterLog;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import elveto.activity.service.FetchAddressIntentService;

/**
 * Registered as the GoogleApiClient connection listener, the fused-provider location listener and
 * the settings-check result callback, so most of its work happens in these callbacks.
 */
public class LocationController
	implements GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener,
	com.google.android.gms.location.LocationListener,//（ LocationListener）は、端末の位置が変化したことを通知する。
	ResultCallback<LocationSettingsResult> {

	private Context mContext = null;
	private Activity mActivity = null;
	/**
	 * Receives every outcome through onLocationResult; when null, results are dropped with no
	 * other effect.
	 */
	private ILocationController.LocationControllerListener mListener = null;
	/**
	 * Passed to the address service, which sends the looked-up address back through it.
	 */
	private AddressResultReceiver mResultReceiver;
	private GoogleApiClient mGoogleApiClient = null;
	private LocationSettingsRequest mLocationSettingsRequest = null;
	/**
	 * True from the moment an update request is registered until stopLocationUpdates. The timeout
	 * handler only reports failure while it is true, and a start from outside fails at once while
	 * it is true.
	 */
	private boolean mRequestingLocationUpdates = false;
	/**
	 * Set only after the resolution dialog has been launched on mActivity; the caller can use it
	 * to expect the result for request code 10001.
	 */
	private boolean mIsConfirmLocationSettings = false;
	private LocationRequest mLocationRequest = null;
	private LocationTimeOutHandler mLocationTimeOutHandler = null;//リクエストのタイムアウトのハンドラ
	/**
	 * Kept as a field so destroy can drop it; every fused request and removal goes through it.
	 */
	private FusedLocationProviderApi mFusedLocationProviderApi = LocationServices.FusedLocationApi;
	private LocationRequestHandler mFusedLocationRequestHandler = null;

	/**
	 * Passed as the minimum distance to LocationManager.requestLocationUpdates.
	 */
	private static final long DISTANCE_METER = 70;//LocationManagerのイベント検知距離(m)
	/**
	 * Used only for the first LocationManager request; later requests use MILISEC_FREQ_LOW.
	 */
	private static final long MILISEC_MARGIN_NORMARL = 5000;//LocationManager 初回の測位間隔(ミリ秒)
	/**
	 * Freshness limit in validateLocation: a fix taken 20000 ms ago is older than 15000 ms and is
	 * reported as stale (1), which leads to a restart.
	 */
	private static final long MILISEC_MARGIN_LOW = 15000;//座標の鮮度マージン(ミリ秒)
	// 2回目以降の LocationManager 測位間隔(ミリ秒)
	private static final long MILISEC_FREQ_LOW = 1000;
	// 測位タイムアウト時間
	private static final long LOCATION_INTERVALS = 9000; // 9秒
	/**
	 * Applied only when fine location permission is granted: accuracy 50 m passes, 80 m gives
	 * result 2.
	 */
	private static final float ACCURACY_TH = 70; // 位置の精度の足切り(m)
	/**
	 * Decides whether a good fix goes to the address service or straight to the listener with
	 * coordinates only.
	 */
	private boolean mIsContainAddress = false;//住所取得必要か？

	private LocationManager mLocationManager = null;
	private boolean mUserConfirmation = false;//ユーザ確認実施？
	private LocationManagerRequestHandler mLocationManagerRequestHandler = null;
	/**
	 * Only the high-accuracy priority turns on address lookup.
	 */
	private int mPriority = LocationRequest.PRIORITY_HIGH_ACCURACY;
	/**
	 * Zero means no budget has started; setTimeoutSchedule sets it on the first call after a
	 * reset.
	 */
	private long mStartTime = 0;
	/**
	 * Set while the request handler starts a request again, so that start keeps the timeout
	 * budget of the request it continues.
	 */
	private boolean mRestarting = false;
	/**
	 * Set after the first LocationManager request, so later requests use the 1000 ms interval.
	 */
	private boolean mSecondTime = false;
	/**
	 * Listener for the LocationManager path; its fixes take the same checks as fused-provider
	 * fixes.
	 */
	private LocationListener mLocationManagerListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			DisasterLog.logEnter();
			onLocationChangedImpl(location);
			DisasterLog.logExit();
		}

		public void onProviderDisabled(String provider) {
			DisasterLog.logDebug("onProviderDisabled " + provider);
		}

		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			DisasterLog.logDebug("onStatusChanged " + provider + " " + status + " " + extras.toString());

		}
	};


	/**
	 * Collects the settings for a controller; only the context is required, and priority defaults
	 * to high accuracy.
	 */
	public static class Builder {


		private Context mContext;
		private boolean mUserConfirmation = false;//ユーザ確認実施？
		private int mPriority = LocationRequest.PRIORITY_HIGH_ACCURACY;
		private Activity mActivity = null;
		private ILocationController.LocationControllerListener mListener = null;


		public Builder(@NonNull Context context) {
			mContext = context;
		}


		public Builder activity(Activity activity) {
			mActivity = activity;
			return this;
		}


		public LocationController build() {
			// The @NonNull annotation is not enforced at run time, so a null context is rejected
			// here before the constructor uses it.
			if (mContext == null) throw new NullPointerException();
			return new LocationController(this);
		}


		public Builder listener(ILocationController.LocationControllerListener listener) {
			mListener = listener;
			return this;
		}


		public Builder priority(int priority) {
			mPriority = priority;
			return this;
		}


		public Builder userConfirmation(boolean confirmation) {
			mUserConfirmation = confirmation;
			return this;
		}


	}//public static class Builder


	/**
	 * Delivers the address service's answer on the Handler it was built with, which is the thread
	 * that built the controller.
	 */
	class AddressResultReceiver extends ResultReceiver {


		public AddressResultReceiver(Handler handler) {
			super(handler);
		}


		@Override
		protected void onReceiveResult(int resultCode, Bundle bundle) {
			DisasterLog.logEnter();
			AddressInfo addressInfo = null;
			if (bundle != null) {
				// An address is built whenever a bundle is present, so the listener can get an
				// AddressInfo even with a failure code.
				Address location = (Address) bundle.getParcelable("location_data");
				addressInfo = new AddressInfo(location, mContext);
			}
			// Result code 0 from the service counts as success; any other code is reported as
			// failure.
			if (resultCode == 0) {
				callbackSuccess(addressInfo);
			} else {
				callbackFailed(addressInfo);
			}
			DisasterLog.logExit();
		}


	}


	/**
	 * Priority must be copied before createLocationRequest runs, since the request takes its
	 * priority from mPriority. The constructor does not connect anything; the first start does.
	 */
	private LocationController(Builder builder) {
		mContext = builder.mContext;
		mActivity = builder.mActivity;
		mListener = builder.mListener;
		mPriority = builder.mPriority;
		mUserConfirmation = builder.mUserConfirmation;
		//priority が 100（高精度）の時に住所取得
		if (mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
			mIsContainAddress = true;
		}
		// new Handler() binds to the current thread's Looper, so every callback through these
		// Handlers arrives on the constructing thread.
		mResultReceiver = new AddressResultReceiver(new Handler());
		mFusedLocationRequestHandler = new LocationRequestHandler(this);
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		mLocationManagerRequestHandler = new LocationManagerRequestHandler(this);
		//フィールド初期化
		mLocationTimeOutHandler = new LocationTimeOutHandler(this);
		// The client is only built here; the first startLocationUpdatesFusedApi connects it.
		buildGoogleApiClient();
		createLocationRequest();
	}//private LocationController(Builder builder)

	/**
	 * GoogleApiClientの設定
	 */
	private void buildGoogleApiClient() {
		if (mContext != null) {
			mGoogleApiClient =
				new GoogleApiClient.Builder(mContext)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
		}
	}//private void buildGoogleApiClient()

	/**
	 * 位置情報設定
	 */
	private void createLocationRequest() {
		DisasterLog.logEnter();
		// Both intervals are 5000 ms, but each fix stops updates, so in practice one fix is taken
		// per request.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(mPriority);
		mLocationRequest.setInterval(5000);//5秒
		mLocationRequest.setFastestInterval(5000);//5秒
	}//private void createLocationRequest()

	/**
	 * onResult内で次処理に移行する為のonConnectedのLocationSettings処理の要求。
	 */
	private void buildLocationSettingsRequest() {
		// Must run before connect, because onConnected leads to checkLocationSettings, which fails
		// when this request is still null.
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(mLocationRequest);
		builder.setAlwaysShow(true);
		mLocationSettingsRequest = builder.build();
	}//private void buildLocationSettingsRequest()

	/**
	 * Turns validateLocation's code into an action: 0 succeeds, -1 fails, and 3 asks for a
	 * restart. Updates are stopped first, so every fix ends the current request and cancels its
	 * timeout before it is judged. For example, an 80 m fix with fine permission gives 2, which
	 * becomes 3 at high accuracy and -1 at balanced-power priority.
	 */
	private int checkLocation(Location location) {


		stopLocationUpdates();
		int result = validateLocation(location);//-1 失敗/0 OK/1 時間ギャップ/2 精度
		if (result != 0) {
			// Stale fixes (1) are retried at any priority; only inaccurate fixes depend on the
			// priority.
			if (result == 2) {
				// At the balanced-power priority an inaccurate fix fails instead of being retried.
				if (mPriority == LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY) {
					DisasterLog.logDebug("Location \u7cbe\u5ea6\u304c\u4f4e\u3044\u305f\u3081\u5931\u6557\u3068\u307f\u306a\u3059");
					return -1;
				} else {
					DisasterLog.logDebug("Location \u7cbe\u5ea6\u304c\u4f4e\u3044\u305f\u3081\u518d\u6e2c\u4f4d");
				}
			} else if (result == 1) {
				DisasterLog.logDebug("Location \u60c5\u5831\u304c\u53e4\u3044\u305f\u3081\u518d\u6e2c\u4f4d");
			} else {
				DisasterLog.logDebug("Location \u6e2c\u4f4d\u5931\u6557");
				return -1;
			}
			return 3; // 再測位
		}
		DisasterLog.logDebug("Location \u6e2c\u4f4d\u6210\u529f");
		return 0;
	}//private int checkLocation(Location location)

	/**
	 * Fails at once when destroy has cleared the client or no settings request was built before
	 * connecting.
	 */
	private void checkLocationSettings() {
		if (mGoogleApiClient == null || mLocationSettingsRequest == null) {
			stopLocationUpdates();
			callbackFailed(null);
			return;
		}

		// The answer arrives later in onResult, which chooses the provider.
		LocationServices.SettingsApi.checkLocationSettings(
			mGoogleApiClient, mLocationSettingsRequest).setResultCallback(this);
		//結果受け取りのコールバック onResult
	}//private void checkLocationSettings()

	/**
	 * Maps the two settings flags to 3 (both), 2 (network only), 1 (GPS only) or 0 (neither). onResult
	 * routes 2 and 3 to the fused provider and 1 to LocationManager.
	 */
	private int getLocationMode(LocationSettingsResult locationSettingsResult) {
		int result = -1;
		LocationSettingsStates states = locationSettingsResult.getLocationSettingsStates();
		if (states.isNetworkLocationUsable() && states.isGpsUsable()) {
			result = 3;
		} else if (states.isNetworkLocationUsable()) {
			result = 2;
		} else if (states.isGpsUsable()) {
			result = 1;
		} else {
			result = 0;
		}
		DisasterLog.logDebug("get LocationMode:" + result);
		return result;
	}

	/**
	 * 測位結果の処理
	 */
	private void onLocationChangedImpl(Location location) {
		// A restart is posted with a 1000 ms delay to the fused request handler, even when the fix
		// came from LocationManager; failure reports -1 with no address.
		int result = checkLocation(location);
		if (result == 0) {
			if (mIsContainAddress) {
				DisasterLog.logDebug("\u4f4f\u6240\u53d6\u5f97\u3092\u958b\u59cb");
				startIntentService(location);
			} else {
				DisasterLog.logDebug("\u6e2c\u4f4d\u6210\u529f\u3092\u9001\u4fe1");
				sendCallBackSuccess(location);
			}
		} else if (result == 3) {
			//再測位
			mFusedLocationRequestHandler.sendEmptyMessageDelayed(0, 1000);
		} else {
			callbackFailed(null);
		}
	}


	/**
	 * Used when no address is wanted: only latitude and longitude are filled in, and the Address
	 * is built with a null locale.
	 */
	private void sendCallBackSuccess(Location location) {
		Address ad = new Address(null);
		ad.setLatitude(location.getLatitude());
		ad.setLongitude(location.getLongitude());
		callbackSuccess(new AddressInfo(ad, mContext));
	}//private void sendCallBackSuccess(Location location)


	/**
	 * The first call starts a 9000 ms budget and later calls get what remains. Example: started at
	 * t=0 and called again at t=6000, the timer is 3000 ms; at t=9500 the timeout fires at once.
	 * A start from outside resets the start, so the restarts after a connection or an unusable fix
	 * share one budget with it, as LocationManager restarts do.
	 */
	private void setTimeoutSchedule() {
		long timeout = 0;
		if (mStartTime == 0) {
			mStartTime = System.currentTimeMillis();
			timeout = LOCATION_INTERVALS;
		} else {
			timeout = LOCATION_INTERVALS - (System.currentTimeMillis() - mStartTime);
		}
		DisasterLog.logDebug(" \u30bf\u30a4\u30e0\u30a2\u30a6\u30c8\u8a2d\u5b9a " + timeout + "\u30df\u30ea\u79d2");
		// A budget already used up still gets a timeout message, sent at once, so the attempt ends
		// through the same failure path.
		if (timeout > 0) {
			DisasterLog.logDebug("\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8\u30bf\u30a4\u30de\u30fc\u958b\u59cb");
			mLocationTimeOutHandler.sendEmptyMessageDelayed(0, timeout);
		} else {
			DisasterLog.logDebug("\u65e2\u5b9a\u6642\u9593\u8d85\u904e");
			mLocationTimeOutHandler.sendEmptyMessage(0);
		}
	}//private void setTimeoutSchedule()


	/**
	 *  測位成功後に住所取得サービスを開始
	 */
	private void startIntentService(Location location) {
		DisasterLog.logEnter();
		Intent intent = new Intent(mContext, FetchAddressIntentService.class);
		// The service gets the receiver and the fix under these keys and answers through
		// AddressResultReceiver.
		intent.putExtra("param_receiver", mResultReceiver);
		intent.putExtra("param_location", location);
		mContext.startService(intent);
		DisasterLog.logExit();
	}//private void startIntentService(Location location)


	/**
	 * Chosen by onResult when only GPS is usable; it asks only the GPS provider.
	 */
	@SuppressLint("MissingPermission")
	// LocationManager測位
	private void startLocationUpdatesLocationManager() {
		DisasterLog.logEnter();

		long intervals = 0;

		if (mSecondTime) {
			// 2回目以降は短い間隔で測位する
			intervals = MILISEC_FREQ_LOW;
		} else {
			// 初回の取得間隔は通常
			intervals = MILISEC_MARGIN_NORMARL;
		}

		try {
				/*
                 minTime - 位置情報更新の通知間隔(ミリ秒)
                 minDistance - 位置情報更新の通知に必要である最低限の移動量(m)
                 LocationListener listener - 位置情報の変更時に通知を受け取るリスナー
                 */
			mLocationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER
				, intervals
				, (float) DISTANCE_METER
				, mLocationManagerListener);

			// mStartTime is not reset here, so a LocationManager request started from onResult
			// keeps the budget of the start that led to it.
			mRequestingLocationUpdates = true;
			mSecondTime = true;

			// インターバル時間のタイムアウト設定
			setTimeoutSchedule();

		} catch (SecurityException se) {
			// A missing permission reports failure, and neither the flag nor the timeout is set.
			se.printStackTrace();
			callbackFailed(null);
		}

	}//private void startLocationUpdatesLocationManager()


	/**
	 * 座標の精度と鮮度を判定する
	 */
	private int validateLocation(Location location) {
		// Codes: -1 no fix, 0 usable, 1 too old, 2 no accuracy value or too inaccurate.
		if (location == null) {
			return -1;
		}

		// A fix without an accuracy value counts as inaccurate, so it is retried or failed like an
		// 80 m fix.
		if (!location.hasAccuracy()) {
			return 2;
		}

		DisasterLog.logDebug("Location Latitude:" + location.getLatitude());
		DisasterLog.logDebug("Location Longitude:" + location.getLongitude());

		float accuracy = location.getAccuracy();
		DisasterLog.logDebug("Location accuracy:" + accuracy);

		//位置情報取得時間と現在時間の差分をとる
		long difference = (System.currentTimeMillis() - location.getTime());
		DisasterLog.logDebug("Location difference:" + difference);

		// Both permissions are read on each call, so the rules follow the permissions granted at
		// the time of the fix.
		boolean permission_fine = (ContextCompat.checkSelfPermission(mContext,
			Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

		boolean permission_coarse = (ContextCompat.checkSelfPermission(mContext,
			Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

		// With fine permission, accuracy is checked first and then age. Without it, accuracy is
		// not checked: with no coarse permission either, any fix passes, and with coarse only, a
		// fix passes when it is at most 15000 ms old.
		if (permission_fine) {
			if (accuracy > ACCURACY_TH) {
				return 2;
			}
			if (difference <= LocationController.MILISEC_MARGIN_LOW) {
				return 0;
			}
		} else if (!permission_coarse || difference <= LocationController.MILISEC_MARGIN_LOW) {
			return 0;
		}
		// Reached only for a fix older than 15000 ms, such as one taken 20000 ms ago.
		return 1;
	}//private int validateLocation(Location location)


	/**
	 * コントローラーを破棄するメソッド
	 */
	public void destroy() {
		// After this the controller cannot be started again, since the client and request are
		// cleared.
		DisasterLog.logEnter();

		// Must come before the fields are cleared, because it needs the client, LocationManager
		// and listener to remove the registered updates and cancel the timeout.
		stopLocationUpdates();

		mGoogleApiClient = null;
		mLocationRequest = null;
		mLocationSettingsRequest = null;
		mResultReceiver = null;
		mFusedLocationProviderApi = null;

		// Drops any pending restart so that it cannot run against a cleared controller.
		mFusedLocationRequestHandler.removeMessages(0);
		mFusedLocationRequestHandler = null;

		mLocationManager = null;
		mLocationManagerListener = null;
		mLocationManagerRequestHandler.removeMessages(0);
		mLocationManagerRequestHandler = null;
		mLocationTimeOutHandler = null;

		// With the listener cleared, callbacks that arrive later, such as a pending address
		// result, report nothing.
		mContext = null;
		mListener = null;
		mActivity = null;
		DisasterLog.logExit();
	}//public void destroy()


	/**
	 * エラー時のコールバックメソッド
	 */
	private void callbackFailed(AddressInfo addressInfo) {
		DisasterLog.logEnter();
		// Every failure path ends here with code -1, and the address may be null.
		if (mListener != null) {
			mListener.onLocationResult(-1, addressInfo);
		}
	}//private void callbackFailed(AddressInfo addressInfo)

	/**
	 * Resolution必要時のコールバックメソッド
	 */
	private void callbackResolutionRequired() {
		DisasterLog.logEnter();
		if (mListener != null) {
			mListener.onLocationResult(1, null);
		}
	}


	private void callbackSuccess(AddressInfo addressInfo) {
		DisasterLog.logEnter();
		if (mListener != null) {
			mListener.onLocationResult(0, addressInfo);
		}
	}//private void callbackSuccess(AddressInfo addressInfo)


	/**
	 * ロケーション設定ダイアログを示す呼び出し元アクティビティーで処理するかを返す。
	 */
	public boolean isConfirmLocationSettings() {
		return mIsConfirmLocationSettings;
	}


	/**
	 * mGoogleApiClient 接続時コールバック
	 */
	@Override
	public void onConnected(Bundle bundle) {
		DisasterLog.logEnter();
		//ロケーション設定の確認を行う。onResultで次の処理へ。
		checkLocationSettings();
	}//public void onConnected(Bundle bundle)


	/**
	 * Googleサービス接続エラー時の処理
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		DisasterLog.logDebug("Failed GoogleApiClient Connection ErrorCode:" + result.getErrorCode()
			+ " ErrorMessage:" + result.toString());
		callbackFailed(null);
	}//public void onConnectionFailed(ConnectionResult result)


	/**
	 * mGoogleApiClient コネクションサスペンド時コールバック
	 */
	@Override
	public void onConnectionSuspended(int i) {
		// A suspended connection ends the attempt as a failure and leaves the running request as
		// it is.
		DisasterLog.logEnter();
		callbackFailed(null);
	}//public void onConnectionSuspended(int i)


	/**
	 * 送信された引数の位置情報を処理する
	 */
	@Override
	public void onLocationChanged(Location location) {
		DisasterLog.logEnter();
		onLocationChangedImpl(location);
		DisasterLog.logExit();
	}//public void onLocationChanged(Location location)


	/**
	 * ロケーション設定
	 */
	@Override
	public void onResult(LocationSettingsResult locationSettingsResult) {
		DisasterLog.logEnter();
		// The status codes are the library's location settings codes: 0 success, 6 resolution
		// required, 8502 settings change unavailable.
		Status status = locationSettingsResult.getStatus();

		int result = status.getStatusCode();
		switch (result) {
			case 0: { // SUCCESS

				DisasterLog.logDebug("LocationSettingsStatusCodes:SUCCESS");
				// 設定変更不要（要求を送信）
				mFusedLocationRequestHandler.sendEmptyMessage(0);
				break;
			}
			case 6: { // RESOLUTION_REQUIRED

				// Resolution is still reported, but if any provider is usable the request goes
				// ahead: network or both go to the fused provider, and GPS only goes to
				// LocationManager.
				int mode = getLocationMode(locationSettingsResult);
				if (mode == 2) {
					DisasterLog.logDebug("LocationSettingsStatusCodes:RESOLUTION_REQUIRED(LOCATION_MODE_BATTERY_SAVING)");
					mFusedLocationRequestHandler.sendEmptyMessage(0);
				} else if (mode == 1) {
					DisasterLog.logDebug("LocationSettingsStatusCodes:RESOLUTION_REQUIRED(LOCATION_MODE_SENSORS_ONLY)");
					mLocationManagerRequestHandler.sendEmptyMessage(0);
				} else if (mode == 3) {
					DisasterLog.logDebug("LocationSettingsStatusCodes:RESOLUTION_REQUIRED(LOCATION_MODE_HIGH_ACCURACY)");
					mFusedLocationRequestHandler.sendEmptyMessage(0);
				} else {
					// Runs before the dialog flag is set, because stopLocationUpdates clears that
					// flag.
					stopLocationUpdates();
					DisasterLog.logDebug("LocationSettingsStatusCodes:RESOLUTION_REQUIRED");

					if (mUserConfirmation == false) {
						// ユーザ確認せず、Resolution必要を通知
						DisasterLog.logDebug("\u4f4d\u7f6e\u60c5\u5831\u3092\u4f7f\u7528\u3059\u308b\u305f\u3081\u306e\u6761\u4ef6\u304c\u6e80\u305f\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u53d6\u5f97\u505c\u6b62");
						callbackResolutionRequired();
					} else {
						// 位置情報設定ダイアログ表示必要
						DisasterLog.logDebug("\u4f4d\u7f6e\u60c5\u5831\u8a2d\u5b9a\u5909\u66f4\u30c0\u30a4\u30a2\u30ed\u30b0\u8868\u793a\u5fc5\u8981");
						// The listener gets code 1 whether or not the dialog was launched; with no
						// activity, no dialog is shown.
						try {
							if (mActivity != null) {
								mIsConfirmLocationSettings = true;
								// The caller's activity receives the dialog's outcome under
								// request code 10001 and can start again.
								status.startResolutionForResult(mActivity, 10001);
							}
							callbackResolutionRequired();
						} catch (IntentSender.SendIntentException e) {
							// 設定DLG表示で例外
							mIsConfirmLocationSettings = false;
							DisasterLog.logDebug("\u8a2d\u5b9aDLG\u8868\u793a\u3067\u4f8b\u5916");
							callbackFailed(null);
						}
					}
				}
				break;
			}
			case 8502: { // SETTINGS_CHANGE_UNAVAILABLE
				// 設定変更不可（default へ続く）
				DisasterLog.logDebug("LocationSettingsStatusCodes:SETTINGS_CHANGE_UNAVAILABLE");
			}
			// Any other code, and 8502 once its log line runs, stops updates and reports failure.
			default: {
				DisasterLog.logDebug("LocationSettingsStatusCodes:default");
				stopLocationUpdates();
				callbackFailed(null);
			}
		}

		DisasterLog.logExit();
	}//public void onResult(LocationSettingsResult locationSettingsResult)


	/**
	 * LocationServiceによる位置情報の取得を開始します。
	 */
	@SuppressLint("MissingPermission")
	public void startLocationUpdatesFusedApi() {
		DisasterLog.logEnter();
		// Starts a request when the client is connected; otherwise it connects and lets
		// onConnected, onResult and a request handler start it again.
		try {
			// Every start resets the dialog flag; a start from outside also resets the timeout budget.
			mIsConfirmLocationSettings = false;
			if (!mRestarting) {
				mStartTime = 0;
			}

			// 座標取得中なら失敗を返す
			if (mRequestingLocationUpdates) {
				DisasterLog.logDebug("\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97\u4e2d Run callbackFailed");
				callbackFailed(null);
				return;
			}

			// destroy clears the client, so a start after destroy fails here.
			if (mGoogleApiClient == null) {
				DisasterLog.logDebug("mGoogleApiClient is null");
				callbackFailed(null);
				return;
			}

			// Only the connected path registers updates and starts the timeout; the connect path
			// adds them later through the handler.
			if (mGoogleApiClient.isConnected()) {
				DisasterLog.logDebug(" mGoogleApiClient\u63a5\u7d9a\u6e08\u307f Run requestLocationUpdates");

				// 要求
				if (mLocationRequest == null) {
					callbackFailed(null);
					return;
				}
				try {
					mFusedLocationProviderApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
					mRequestingLocationUpdates = true;
					setTimeoutSchedule();
				} catch (SecurityException se) {
					se.printStackTrace();
					callbackFailed(null);
				}

			} else {
				// The settings request is built before connecting, so it is in place when
				// onConnected checks the settings.
				DisasterLog.logDebug("Run GoogleApiClient connect");
				// GoogleApiClient接続とロケーション設定確認
				buildLocationSettingsRequest();
				mGoogleApiClient.connect();
			}
		} catch (Exception ex) {
			// Any other exception marks the controller as requesting and starts the timer, so the
			// timeout handler later reports the failure.
			if (mLocationTimeOutHandler != null) {
				mRequestingLocationUpdates = true;
				setTimeoutSchedule();
			}
			ex.printStackTrace();
		}

	}//public void startLocationUpdatesFusedApi()


	/**
	 * ロケーション測位要求中かを返す。
	 */
	public boolean isLocationRequesting() {
		// Read by both request handlers and the timeout handler to decide whether a request must
		// be stopped or timed out.
		return mRequestingLocationUpdates;
	}


	/**
	 * ロケーション測位中を中断する。
	 */
	public void stopLocationUpdates() {
		// Can be called when nothing is running, since each step checks its own state. It stops
		// both providers, because a request may be on either path.
		DisasterLog.logEnter();

		// Updates are removed only on a connected client, but a client still connecting is also
		// disconnected, so a pending onConnected does not arrive.
		if (mGoogleApiClient != null) {
			if (mGoogleApiClient.isConnecting() || mGoogleApiClient.isConnected()) {
				// LocationUpdateの削除
				if (mGoogleApiClient.isConnected()) {
					mFusedLocationProviderApi.removeLocationUpdates(mGoogleApiClient, this);
				}
				// GoogleApiClientの切断
				mGoogleApiClient.disconnect();
			}
		}

		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationManagerListener);
		}

		// Cleared last, after the providers and before the timer, so a timeout already in the
		// queue finds no request and does nothing.
		mRequestingLocationUpdates = false;
		mIsConfirmLocationSettings = false;

		if (mLocationTimeOutHandler != null) {
			mLocationTimeOutHandler.removeMessages(0);
		}
		DisasterLog.logExit();
	}//public void stopLocationUpdates


	/**
	 * ロケーション測位リクエストを送るHandler
	 */
	private static class LocationRequestHandler extends Handler {


		/**
		 * Holds the controller strongly until destroy removes its messages.
		 */
		private LocationController mLocationController;


		public LocationRequestHandler(LocationController locationController) {
			mLocationController = locationController;
		}


		/**
		 * Any running request is stopped first, because a start from outside fails while a request
		 * is running.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (mLocationController == null) {
				DisasterLog.logError("mFusedLocationRequestHandler is null!!");
				return;
			}
			if (mLocationController.isLocationRequesting()) {
				DisasterLog.logDebug("\u6e2c\u4f4d\u4e2d\u306a\u306e\u3067\u30ad\u30e3\u30f3\u30bb\u30eb");
				mLocationController.stopLocationUpdates();
			}
			DisasterLog.logDebug("\u6e2c\u4f4d\u958b\u59cb");
			// The flag is set only around this synchronous call, so only this start keeps the
			// existing timeout budget.
			mLocationController.mRestarting = true;
			mLocationController.startLocationUpdatesFusedApi();
			mLocationController.mRestarting = false;
		}


	}


	/**
	 * ロケーション測位要求中のタイムアウトHandler
	 */
	private static class LocationTimeOutHandler extends Handler {


		/**
		 * A weak reference lets the controller be collected while a timeout is queued; the message
		 * is then ignored.
		 */
		private final WeakReference<LocationController> mController;


		LocationTimeOutHandler(LocationController controller) {
			mController = new WeakReference<>(controller);
		}


		@Override
		public void handleMessage(android.os.Message msg) {
			LocationController controller = mController.get();
			if (controller != null) {
				// Acts only while a request is running, so a timeout that comes after a fix has
				// stopped updates does nothing.
				if (controller.isLocationRequesting()) {
					DisasterLog.logDebug("\u6e2c\u4f4d\u304c\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8\u3057\u305f");
					controller.stopLocationUpdates();
					controller.callbackFailed(null);
				}
			}
		}


	}


	/**
	 * ロケーション測位リクエストを送るHandler
	 */
	private static class LocationManagerRequestHandler extends Handler {


		/**
		 * Runs the LocationManager path that onResult chooses when only GPS is usable.
		 */
		private LocationController mLocationController;


		public LocationManagerRequestHandler(LocationController locationController) {
			mLocationController = locationController;
		}


		@Override
		public void handleMessage(Message msg) {
			if (mLocationController == null) {
				DisasterLog.logError("mFusedLocationRequestHandler is null!!");
				return;
			}
			// Stops any fused or LocationManager request first, so only one provider is registered
			// when the new request starts.
			if (mLocationController.isLocationRequesting()) {
				DisasterLog.logDebug("\u6e2c\u4f4d\u4e2d\u306a\u306e\u3067\u30ad\u30e3\u30f3\u30bb\u30eb");
				mLocationController.stopLocationUpdates();
			}
			DisasterLog.logDebug("\u6e2c\u4f4d\u958b\u59cb(LocationManager)");
			// No restart flag is needed, because this path never resets mStartTime.
			mLocationController.startLocationUpdatesLocationManager();
		}


	}


}//public class LocationController implements	GoogleApiClient.ConnectionCallbacks,
