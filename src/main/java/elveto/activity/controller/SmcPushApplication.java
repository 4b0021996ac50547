/*
 * Configures the Marketing Cloud push SDK when the process starts, and for each incoming push
 * builds the system notification from the payload's "type" field, first raising an in-app dialog
 * activity when the app is visible. Lifecycle callbacks count started activities to track
 * foreground or background status, and the dialog decision reads that status. Listeners added
 * through startSmcInit receive init results, registration events and received pushes. An init
 * result that arrives before any listener exists is held in mNotReported and replayed to the next
 * listener added. Screens also use this object to share UI flags, a pending launch intent and a
 * JsResult.
 */
package elveto.activity.controller;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JsResult;

import androidx.core.app.NotificationCompat;

import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;
import com.salesforce.marketingcloud.notifications.NotificationManager;
import com.salesforce.marketingcloud.notifications.NotificationMessage;
import com.salesforce.marketingcloud.registration.Registration;
import com.salesforce.marketingcloud.registration.RegistrationManager;
import com.salesforce.marketingcloud.sfmcsdk.InitializationStatus;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkModuleConfig;

import app.fragment.InformationFragment;
import app.fragment.KeijyouWebFragment;
import app.fragment.LoginFragment;
import app.fragment.LoginTypeSelectFragment;
import app.fragment.MfaLoginFragment;
import app.fragment.MypageAccountFragment;
import app.fragment.MypageRegistConfirmFragment;
import app.fragment.MypageRegistFragment;
import app.fragment.NotificationSetupFragment;
import app.fragment.PasscodeFragment;
import app.fragment.PhoneNumberConfirmFragment;
import app.fragment.ProcedureWebFragment;
import app.fragment.RegisterWebFragment;
import app.fragment.RewardFragment;
import app.fragment.SplashFragment;
import app.fragment.TwoFactorGuidanceFragment;

import app.callbacks.MarketingCloudListener;

import app.util.CurrentFragment;
import app.util.DisasterLog;
import app.util.ValidationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import async.AsyncRunner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.location.DatabaseHelper;
import init.AppInitializer;
import app.device.AppSettings;
import app.device.DeviceRegistrar;
import app.prefs.AppPrefs;

import elveto.activity.R;
import elveto.activity.service.PushReceivedLocationService;
import elveto.activity.ui.activity.InformationActivity;
import elveto.activity.ui.activity.PushDialogActivity;
import elveto.activity.ui.activity.PushReceiveActivity;
import elveto.activity.ui.activity.SplashActivity;

/**
 * Activityの状態制御
 */
public class SmcPushApplication extends Application implements RegistrationManager.RegistrationEventListener {

	// -----------
	// 定数
	// -----------

	// lifecycle
	private appStatus status;
	
	// 未通知のSMC初期化結果
	private static class NotReportedSmcInitResult {
		/**
		 * A null mEvent means initialization succeeded and a non-null one carries the failure
		 * status. sendInitCompleteEvent stores null, sendInitErrorEvent stores the event, and
		 * setSMCEventListener branches on this to choose between onInitCompleted and onInitError.
		 */
		private InitializationStatus mEvent;

		private NotReportedSmcInitResult(InitializationStatus event) {
			mEvent = event;
		}
	}
	
	// LED点灯周期
	// 点灯時間
	private static final int LED_INTERVAL_ON = 1000;
	
	// 消灯時間
	private static final int LED_INTERVAL_OFF = 7000;
	
	// -----------
	// 定数
	// -----------
	
	public enum appStatus {

		/**
		 * バックグラウンド
		 */
		BACKGROUND,

		/**
		 * バックグラウンドから復帰(アクティビティ実行直後)
		 */
		RETURNED_TO_FOREGROUND,

		/**
		 * フォアグラウンド(アクティビティ実行中)
		 */
		FOREGROUND
	}
	
	// -----------
	// 変数
	// -----------
	
	/**
	 * Context
	 */
	private static Context applicationContext;
	
	/**
	 * PUSH通知からの起動Intent
	 */
	private Intent mPendingIntent;
	
	/**
	 * PUSH通知からの起動PendingIntentType
	 */
	private String mPendingIntentType;

	/**
	 * EventListener
	 */
	private ArrayList<MarketingCloudListener> mListenerList = null;

	/**
	 * SMCの初期化結果イベント。リスナ登録時に通知する。
	 */
	private NotReportedSmcInitResult mNotReported;
	
	/**
	 * メインメニュー起動済みフラグ
	 */
	private boolean mIsMainMenuStarted = false;
	
	/**
	 * 初期設定画面表示中フラグ
	 */
	private boolean mIsInitialSettingShowing = false;
	
	/**
	 * 画面表示状態
	 */
	private boolean mIsSplashShowing = false;
	
	/**
	 * 起動シーケンスの遷移状態
	 */
	private int mStateStartupSequence = 0;
	
	/**
	 * 前画面から編集中フラグ
	 */
	private boolean mIsPrevScreenEdited = false;
	
	/**
	 * 現在地設定OFFタイマー実行中フラグ
	 */
	private boolean mIsCurrentLocationOffChanging = false;
	
	/**
	 * APPの設定モデルクラス
	 */
	private AppSettings mSettingsPushModel = null;
	
	/**
	 * Held so that callJsResultCancel can cancel the dialog later. It stays referenced until
	 * setJsResult replaces it.
	 */
	private JsResult mJsResult = null;
	
	/**
	 * バージョンチェック完了フラグ
	 */
	private boolean isAppSettingChecked = false;
	
	/**
	 * Read only by isSuppression, where it decides whether PhoneNumberConfirmFragment suppresses
	 * the push dialog. It starts as false until setAppRunSeq is called.
	 */
	private boolean isAppRunSeq;
	
	public void setAppSettingChecked(boolean isAppSettingChecked) {
		this.isAppSettingChecked = isAppSettingChecked;
	}

	/**
	 * Autoboxes the primitive field, so the result is never null.
	 */
	public Boolean isAppSettingChecked() {
		return this.isAppSettingChecked; 
	}

	public void setAppRunSeq(boolean isAppRunSeq) {
		this.isAppRunSeq = isAppRunSeq;
	}

	/**
	 * Returns null until onCreate has assigned the field, and that assignment is the last step of
	 * onCreate.
	 */
	public static Context getAppContext() {
		return applicationContext;
	}

	// -----------
	// ライフサイクル
	// -----------
	/**
	 * 初期化
	 */
	@Override
	public void onCreate() {
		DisasterLog.logEnter();
		
		super.onCreate();
		
		// バージョン3系からのアップデート処理
		checkVersionUpFrom3();
		
		// Runs after checkVersionUpFrom3 has deleted the old database and preference file, and
		// before initialize opens the database again through DatabaseHelper.getInstance.
		AppInitializer.setup(this);
				
		// 変数初期化
		initialize();

		// アプリケーションライフサイクルイベントのリスナをセット
		registerActivityLifecycleCallbacks(new LifecycleCallbacks());
		
		// Assigned after initialize, so anything that calls getAppContext synchronously during the
		// earlier steps of onCreate receives null.
		applicationContext = getApplicationContext();
		
		DisasterLog.logExit();
	}

	/**
	 * アプリケーションで使用している全てのリソースの解放
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	// -----------
	// メンバ関数
	// -----------
	
	/**
	 * 初期化
	 */
	public void initialize() {
		// Called from onCreate and again from startSmcInit. Each call replaces mListenerList with
		// an empty list, builds a new AppSettings and calls SFMCSdk.configure again. Any listener
		// added before a repeat call is therefore dropped.
		DisasterLog.logEnter();
		
		// メインメニュー起動済みフラグをOFF
		setMainMenuStarted(false);
		
		// 初期設定画面表示中フラグをOFF
		setInitialSettingShowing(false);
		
		// 画面表示状態
		setSplashShowing(false);
		
		// 前画面から編集中フラグをOFF
		setPrevScreenEdited(false);
		
		// 現在地設定OFFタイマー実行中フラグをOFF
		setCurrentLocationOffChanging(false);
		
		// Creating the list here keeps it non-null for sendInitCompleteEvent, sendInitErrorEvent
		// and setSMCEventListener, which dereference it without a null check.
		mListenerList = new ArrayList<MarketingCloudListener>();
		
		// DB初期化
		DatabaseHelper.getInstance(getApplicationContext());
		
		// App設定情報Model作成
		mSettingsPushModel = new AppSettings(getApplicationContext());
		
		initializeETPushSdk();
		
		DisasterLog.logExit();
	}
	
	/**
	 * A one-time migration: it runs only when the saved version code differs from the current one
	 * and the saved major version is 3. Saving the new version code at the end stops it from
	 * running on later launches.
	 */
	private void checkVersionUpFrom3() {
		DeviceRegistrar deviceRegistrar = new DeviceRegistrar(getApplicationContext());
		// 保存しているバージョンと現在のバージョンが異なり、かつ保存バージョンのMAJORが3である
		if (deviceRegistrar.isVersionChanged() && deviceRegistrar.hasMajorVersion(3)) {
			DisasterLog.logDebug("firstLaunchAfterUpdateFromVer3.x");

			// Deletes the database file by the name DatabaseHelper reports, so the later
			// getInstance call in initialize works against a fresh database.
			SQLiteDatabase.deleteDatabase(getDatabasePath(DatabaseHelper.getInstance(getApplicationContext()).getDatabaseName()));
			deleteSharedPreferences("elveto.activity_preferences");

			// 1回処理を実行したら、次回からは実行されないようにするため、保存バージョンを現在のバージョンに更新する
			deviceRegistrar.saveVersionCode();
		}
	}

	/**
	 * ETPush初期化
	 */
	private void initializeETPushSdk() {
		// Registers the push module configuration and an init callback. The customization hook
		// runs once per incoming push and tries the in-app dialog before building the
		// notification. Any exception from createPushDialog is logged, so the notification is
		// still built and returned.
		DisasterLog.logEnter();

		// Push有効化
		SFMCSdk.configure(this, SFMCSdkModuleConfig.build(builder -> {
			builder.setPushModuleConfig(MarketingCloudConfig.builder()
                    .setApplicationId("YOUR_APPLICATION_ID")
                    .setAccessToken("YOUR_ACCESS_TOKEN")
                    .setSenderId("YOUR_SENDER_ID")
                    .setMarketingCloudServerUrl("https://push.example/")
                    .setMid("YOUR_MID")
					.setAnalyticsEnabled(true)
					.setGeofencingEnabled(false)
					.setInboxEnabled(false)
					.setPiAnalyticsEnabled(false)
					.setProximityEnabled(false)
                    .setNotificationCustomizationOptions(NotificationCustomizationOptions.create((context, pushMessage) -> {
						try {
							createPushDialog(pushMessage);
						} catch (Exception e) {
							DisasterLog.logError(e.getMessage());
						}
						return createNotificationBuilder(context, pushMessage);
					}))
                    .build(this));
			return null;
		}), initResponse -> {
            DisasterLog.logDebug("MarketingCloudSdk.init Completed");
            // -1 marks failure and 1 plain success. Any other value is treated as usable: for
            // example, status 2 still creates the channels and sends the complete event, but skips
            // the success log line.
            int initStatus = initResponse.getStatus();
            // -1: 初期化失敗
            if (initStatus != -1) {
                if (initStatus == 1) {
                    DisasterLog.logDebug("MarketingCloud init was Successful");
                }
                // 通知バー用通知チャンネル設定
                createNotificationChannel(getApplicationContext());

                sendInitCompleteEvent();
                // Reads each flag from the SDK's registration attributes and writes it back as a
                // profile attribute. If a key is absent, getPushSetting yields false, so "false"
                // is written.
                setTrafficAccidentSettings(getTrafficAccidentSetting());
                setOtherPushSettings(getOtherPushSetting());

                // 登録イベントのリスナを登録
                SFMCSdk.requestSdk(sdk -> sdk.mp(pmi -> pmi.getRegistrationManager().registerForRegistrationEvents(this)));
                return null;
            }
            DisasterLog.logDebug("MarketingCloudSdk.init was Failed");
            sendInitErrorEvent(initResponse);
			return null;
		});

		DisasterLog.logExit();
	}

	/**
	 * Chooses the channel, small icon and tap intent from the payload "type". When there is no
	 * type, or no intent is built, it falls back to a plain builder. The alert text, sound,
	 * vibration and LED settings are applied in every case.
	 */
	private NotificationCompat.Builder createNotificationBuilder(Context context, NotificationMessage pushMessage) {
		DisasterLog.logEnter();

		// pushMessageを使って通知オブジェクトを作成する。
		NotificationCompat.Builder notification = null;
		Intent intent = null;

		String debugMessage = "";
		DisasterLog.logDebug("createNotificationBuilder payload:" + pushMessage.payload());

		// Every payload value may be null. Only the extras whose values are present get copied
		// into the tap intent.
		String pushTypeId = pushMessage.payload().get("type");//pushId
		String pushMsg = pushMessage.payload().get("alert");//プッシュメッセージ
		String historyId = pushMessage.payload().get("history_id");//履歴Id
		String pushscreenId = pushMessage.payload().get("screen_id");//screenId
		String pushShowMyPage = pushMessage.payload().get("show_mypage");//ShowMyPage
		String pushDialogUrl = pushMessage.payload().get("link_url");

		if (pushTypeId != null) {

			debugMessage = "pushTypeId:" + pushTypeId;
			DisasterLog.logDebug(debugMessage);

			// A missing number stays -1 and falls to the default branch. For example, type "abc"
			// gives -1, which selects channel_id_other and PushId -1 and sets no PushNotification
			// extra.
			int pushTypeIdInt = -1;
			try {
				pushTypeIdInt = Integer.parseInt(pushTypeId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			switch (pushTypeIdInt) {
				case 0: // 告知

					// PUSH通知タップ時に起動するIntent
					intent = new Intent(context, PushReceiveActivity.class);

					// PUSH通知タップ時に振り分けるIntentの種類識別用キー
					intent.putExtra("PushId", 0);
					// PUSH履歴からの起動でないことを記録する
					intent.putExtra("PushNotification", true);

					if (pushDialogUrl != null) {
						intent.putExtra("PushDialogUrl", pushDialogUrl);
					}
					if (pushscreenId != null) {
						intent.putExtra("PushScreenId", pushscreenId);
					}
					if (pushShowMyPage != null) {
						intent.putExtra("PushShowMyPage", pushShowMyPage);
					}

					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					notification = NotificationManager.getDefaultNotificationBuilder(context, pushMessage, "channel_id_other", R.drawable.pushicon_general);

					break;

				case 1: // 災害発生

					// PUSH通知タップ時に起動するIntent
					intent = new Intent(context, PushReceiveActivity.class);

					// PUSH通知タップ時に振り分けるIntentの種類識別用キー
					intent.putExtra("PushId", 1);
					// PUSH履歴からの起動でないことを記録する
					intent.putExtra("PushNotification", true);

					if (historyId != null) {
						intent.putExtra("HistoryId", historyId);
					}

					// Casts the application context back to this class so the tap intent records
					// whether the main menu had already started when the notification was built.
					intent.putExtra("MainMenuStarted", ((SmcPushApplication)getApplicationContext()).isMainMenuStarted());

					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					notification = NotificationManager.getDefaultNotificationBuilder(context, pushMessage, "channel_id_disaster", R.drawable.pushicon_crime);

					break;

				// Types 2 through 6 share the traffic channel and icon. PushId carries the parsed
				// number itself, for example 4 for congestion.
				case 2: // 交通事故発生
				case 3: // 交通事故解除
				case 4: // 渋滞発生
				case 5: // 渋滞解消
				case 6: // 不明
					// PUSH通知タップ時に起動するIntent
					intent = new Intent(context, PushReceiveActivity.class);

					// PUSH通知タップ時に振り分けるIntentの種類識別用キー
					intent.putExtra("PushId", pushTypeIdInt);
					// PUSH履歴からの起動でないことを記録する
					intent.putExtra("PushNotification", true);

					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					notification = NotificationManager.getDefaultNotificationBuilder(context, pushMessage, "channel_id_traffic_accident", R.drawable.push_icon);

					break;

				// Unlike the other branches, this one sets no PushNotification extra and no flags
				// here. Its flags come only from the setFlags call below.
				default:
					intent = new Intent(context, PushReceiveActivity.class);
					// PUSH通知タップ時に起動するIntent
					// PUSH通知タップ時に振り分けるIntentの種類識別用キー
					intent.putExtra("PushId", pushTypeIdInt);

					notification = NotificationManager.getDefaultNotificationBuilder(context, pushMessage, "channel_id_other", R.drawable.push_icon);
					break;
			}
		}

		// Still null when the payload has no "type" key. In that case intent is also null, so the
		// notification gets no content intent.
		if (notification == null) {
			notification = NotificationManager.getDefaultNotificationBuilder(context, pushMessage, "channel_id_other", R.drawable.push_icon);
		}
		notification.setContentText(pushMsg);
		// A millisecond-based request code gives each notification its own PendingIntent.
		// Otherwise FLAG_UPDATE_CURRENT would overwrite the extras of an earlier notification
		// whose intent matches.
		int requestCode = (int)(new Date().getTime() % Integer.MAX_VALUE);
		if (intent != null) {
			// Replaces the flags set in the switch, adding CLEAR_TOP so that an existing
			// PushReceiveActivity instance is reused at the top of the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// From Android 12 (API S) a PendingIntent must declare its mutability, so IMMUTABLE is
			// added only on those versions.
			int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
					? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
					: PendingIntent.FLAG_UPDATE_CURRENT;
			PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flag);
			// Wraps the PendingIntent so that the SDK can record the open for analytics before it
			// forwards the tap to the activity.
			PendingIntent trackedIntent = NotificationManager.redirectIntentForAnalytics(context, pendingIntent, pushMessage, true);
			notification.setContentIntent(trackedIntent);
		}

		// 通知音とバイブレーションを指定する
		notification.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

		// LED点灯色の指定
		notification.setLights(getResources().getColor(R.color.push_led_color),
				LED_INTERVAL_ON, LED_INTERVAL_OFF);

		return notification;
	}

	/**
	 * Channels exist only from Android 8 (API O). The three IDs must match the strings passed to
	 * getDefaultNotificationBuilder. Re-creating a channel with an existing ID updates only its
	 * name and description, so the light and lockscreen settings keep the values from the first
	 * creation.
	 */
	private void createNotificationChannel(Context context) {
		// OSバージョンが8以上かどうかを確認
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			android.app.NotificationManager notificationManager = (android.app.NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

			// PUSH通知チャンネル
			// 交通事故発生時のチャンネル
			CharSequence ChannelTypeTrafficAccidentName = context.getString(elveto.activity.R.string.push_channel_name_traffic_accident);
			int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannelTrafficAccident = new NotificationChannel("channel_id_traffic_accident", ChannelTypeTrafficAccidentName, importance);

			mChannelTrafficAccident.enableLights(true);
			mChannelTrafficAccident.setLightColor(Color.WHITE);
			mChannelTrafficAccident.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationManager.createNotificationChannel(mChannelTrafficAccident);

			// その他の告知のチャンネル
			CharSequence ChannelTypeOtherName = context.getString(elveto.activity.R.string.push_channel_name_other);
			NotificationChannel mChannelOther = new NotificationChannel("channel_id_other", ChannelTypeOtherName, importance);
			mChannelOther.enableLights(true);
			mChannelOther.setLightColor(Color.WHITE);
			mChannelOther.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationManager.createNotificationChannel(mChannelOther);

			// 災害発生時のチャンネル
			CharSequence ChannelTypeDisasterName = context.getString(elveto.activity.R.string.push_channel_name_disaster);
			int importanceHigh = android.app.NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannelDisaster = new NotificationChannel("channel_id_disaster", ChannelTypeDisasterName, importanceHigh);

			mChannelDisaster.enableLights(true);
			mChannelDisaster.setLightColor(Color.WHITE);
			mChannelDisaster.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationManager.createNotificationChannel(mChannelDisaster);
		}
	}

	/**
	 * PendingIntentのリクエストコードを取得する
	 * @return リクエストコード
	 */
	private int getPendingIntentRequestCode() {
		// Uses seconds rather than milliseconds. For example, 1,500,000 ms gives request code
		// 1500.
		int requestCode = (int) (System.currentTimeMillis() / 1000L % Integer.MAX_VALUE);
		DisasterLog.logDebug("requestCode:" + requestCode);
		return requestCode;
	}

	/**
	 * ETPush初期化ログ出力
	 */
	private void initializeSmcPushLog() {
		DisasterLog.logEnter();

		// Android's ERROR is 6 and VERBOSE is 2. After this call, the check in
		// onRegistrationReceived that the level is at most VERBOSE fails, so the detailed
		// registration dump is skipped.
		MarketingCloudSdk.setLogLevel(Log.ERROR);

		DisasterLog.logExit();
	}

	/**
	 * 登録IDを保存する
	 *
	 * @param regInfo 登録情報
	 */
    private void saveRegistrationId(Registration regInfo) {
		DisasterLog.logEnter();

		// The saved token and the device ID are only logged. Only the newly notified token is
		// written back to the settings model.
		String notifiedRegId = regInfo.systemToken();
		String currentRegId = mSettingsPushModel.getSystemToken();
		String notifiedDeviceId = mSettingsPushModel.getDeviceId();

		DisasterLog.logDebug("new reg id:" + notifiedRegId);
		DisasterLog.logDebug("saved reg id:" + currentRegId);
		DisasterLog.logDebug("device id:" + notifiedDeviceId);
		DisasterLog.logDebugMessage("[TEST-LOG-050]RegistrationID：" + notifiedRegId);

		// 通知されたシステムトークンを保存
		mSettingsPushModel.setNotifiedSystemToken(regInfo.systemToken());
	}

	/**
	 * 登録イベント受信
	 *
	 * @param registration 登録情報
	 */
	@Override
	public void onRegistrationReceived(Registration registration) {
		// Records an analytics page view for every registration event before any local handling
		// happens.
		SFMCSdk.requestSdk(sdk -> sdk.mp(pmi -> pmi.getAnalyticsManager().trackPageView("data://RegistrationEvent", "Registration Event Completed")));

		if (MarketingCloudSdk.getLogLevel() <= Log.VERBOSE) {
			DisasterLog.logDebug("Marketing Cloud update occurred.");
			DisasterLog.logDebug("Device ID:" + registration.deviceId());
			DisasterLog.logDebug("Device Token:" + registration.systemToken());
			DisasterLog.logDebug("Subscriber key:" + registration.contactKey());
			for (Map.Entry<String, String> entry : registration.attributes().entrySet()) {
				DisasterLog.logDebug("Attribute " + entry.getKey() + ": [" + entry.getValue() + "]");
			}
			DisasterLog.logDebug("Tags: " + registration.tags());
			DisasterLog.logDebug("Language: " + registration.locale());
			DisasterLog.logDebug(String.format(Locale.getDefault(), "Last sent: %1$d", System.currentTimeMillis()));
		}

		// The token is stored before listeners are told, so a listener that reads the settings
		// during onRegistration finds the new value.
		saveRegistrationId(registration);
		sendEvent(registration);
	}

	/**
	 * リスナにイベントを通知する
	 *
	 * @param event 送信データ
	 */
	private void sendEvent(final Object event) {
		
		// Returns quietly when there are no listeners. Events that are neither a Registration nor
		// a NotificationMessage reach no listener method.
		if (mListenerList == null || mListenerList.size() <= 0){
			return;
		}

		// A copy is walked, since a listener may remove itself while told (NotificationSetupActivity
		// does in onRegistration).
		for (MarketingCloudListener listener : new ArrayList<MarketingCloudListener>(mListenerList)) {

			if (event instanceof Registration) {
				listener.onRegistration((Registration) event);
			}
			else if (event instanceof NotificationMessage) {
				listener.onPushReceived((NotificationMessage) event);
			}
		}
	}

	/**
	 * InitCompleteイベント送信
	 */
	private void sendInitCompleteEvent() {
		// An empty list makes this result the pending one, which overwrites any earlier pending
		// error. The result is then replayed by setSMCEventListener.
		if(mListenerList.isEmpty()) {
			// リスナが0件の場合は結果を保持し、リスナ登録時に通知する
			mNotReported = new NotReportedSmcInitResult(null);
		}
		else {
			for (MarketingCloudListener listener : mListenerList) {
				listener.onInitCompleted();
			}
		}
	}
	
	/**
	 * InitCompleteイベント送信（エラー）
	 *
	 * @param event InitializationStatus
	 */
	private void sendInitErrorEvent(InitializationStatus event) {
		// Same rule as for success, except that the failure status is stored so the replay can
		// call onInitError with it.
		if(mListenerList.isEmpty()) {
			// リスナが0件の場合は結果を保持し、リスナ登録時に通知する
			mNotReported = new NotReportedSmcInitResult(event);
		}
		else {
			for (MarketingCloudListener listener : mListenerList) {
				listener.onInitError(event);
			}
		}
	}


	/**
	 * 登録されたシステムIDを取得する。
	 * @return 登録されたアプリ固有ID。登録されていない場合はnullを返します。
	 */
	public String getLibSystemToken() {
		// A NullPointerException anywhere in the SDK lookup chain is logged, and the method then
		// returns null.
		String sysToken = null;

        try {
			sysToken = MarketingCloudSdk.getInstance().getRegistrationManager().getSystemToken();
        } catch (NullPointerException e) {
			DisasterLog.logError(e.getMessage());
        }

		DisasterLog.logDebug("get system token:" + sysToken);

		return sysToken;
	}

	/**
	 * ETPushデバイス登録有無チェック
	 *
	 * @return true.登録有り、false.登録無し
	 */
	public boolean isSetDeviceId() {
		// Returns false when the token is null or empty, including when the lookup throws before a
		// token is read.
		String registerID = null;

		try {
			registerID = MarketingCloudSdk.getInstance().getRegistrationManager().getSystemToken();
			return ValidationUtils.isNonEmpty(registerID);
		}
		catch(NullPointerException e) {
			DisasterLog.logError(e.getMessage());
			return ValidationUtils.isNonEmpty(registerID);
		}
	}

	/**
	 * 災害・事故Push通知設定を設定する
	 *
	 * @param key  参照キー
	 * @param isOn プッシュ通知設定ON/OFF
	 */
	private void setPushSetting(boolean isOn, String key) {
		// The flag is sent as the string "true" or "false" under the given key. The call goes
		// through requestSdk, which runs the lambda once the SDK is available.
		try {
			String push = String.valueOf(isOn);

			// 属性登録
			SFMCSdk.requestSdk(sdk -> sdk.getIdentity().setProfileAttribute(key, push));
		} catch (NullPointerException e) {
			DisasterLog.logException(e);
		}
	}

	/**
	 * 災害・事故Push通知設定を取得する
	 *
	 * @param key 参照キー
	 * @return プッシュ通知ON/OFF
	 */
	private boolean getPushSetting(String key) {
		// Scans the registration attributes for the first key that matches. Any exception leaves
		// push null, and the result is then false.
		boolean result = false;
		String push = null;

		try {
            Iterator<Map.Entry<String, String>> iterator = MarketingCloudSdk.getInstance().getRegistrationManager().getAttributes().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if(entry.getKey().equals(key)){
					push = entry.getValue();
                	break;
				}

            }
		
		} catch (Exception e) {
			DisasterLog.logError(e.getMessage());
		}

		// 値が空でなく"true"の場合のみON
		if (ValidationUtils.isNonEmpty(push) == true && push.equals("true")) {
			result = true;
		}
		
		return result;
	}

	/**
	 * 交通情報プッシュ通知を登録・停止する
	 */
	public void setTrafficAccidentSettings(boolean isOn) {
		// The key "enable_accident" is shared with getTrafficAccidentSetting, so a value written
		// here is the one read back there.
		setPushSetting(isOn, "enable_accident");
	}

	/**
	 * 告知プッシュ通知を登録・停止する
	 */
	public void setOtherPushSettings(boolean isOn) {
		setPushSetting(isOn, "enable_other");
	}

	/**
	 * 交通情報プッシュ通知設定を取得する
	 */
	public boolean getTrafficAccidentSetting() {
		return getPushSetting("enable_accident");
	}

	/**
	 * 告知プッシュ通知設定を取得する
	 */
	public boolean getOtherPushSetting() {
		return getPushSetting("enable_other");
	}

	/**
	 * 外部からリスナーを追加する。
	 *
	 * @param listener
	 */
	private void setSMCEventListener (final MarketingCloudListener listener) {
		// The listener is added first and then receives any stored init result.
		mListenerList.add(listener);

		// 未通知の初期化結果があれば初期化イベントを発生させる
		// 終了させる場合はremoveSMCEventListenerで。
		if (mNotReported != null) {
			// The replay runs through AsyncRunner, so the listener may be called after this method
			// returns. Clearing mNotReported inside it means only one replay is delivered.
			AsyncRunner.execute(() -> {

				if (mNotReported.mEvent == null) {
					listener.onInitCompleted();
				}
				else {
					listener.onInitError(mNotReported.mEvent);
				}

				// これを用済みにしないと、毎回イベントが起こる
				mNotReported = null;
				return null;
			});
		}
	}

	/**
	 * 外部からリスナーを削除する
	 *
	 * @param listener
	 */
	public void removeSMCEventListener (final MarketingCloudListener listener) {
		// indexOf compares with equals, so only the first matching entry is removed. Nothing
		// happens when the listener is absent.
		if (mListenerList != null) {
			int i = mListenerList.indexOf(listener);
			if (i != -1) {
				mListenerList.remove(i);
			}
		}
	}
	
	/**
	 * 現在のアプリ起動状態（フォアグラウンド/バックグラウンド）を返却する
	 * @return true.フォアグラウンド、false.バックグラウンド
	 */
	public boolean isForeGround() {
		// RETURNED_TO_FOREGROUND counts as not foreground here, while createPushDialog excludes
		// only BACKGROUND.
		return status == appStatus.FOREGROUND;
	}

	/**
	 * 現在のアプリ起動状態を返却する
	 * @return 0.バックグラウンド　1.バックグラウンドから復帰　2.フォアグラウンド
	 */
	public appStatus getStatus() {
		// Null until the first activity has started, because the field has no initializer.
		return status;
	}

	/**
	 * アプリケーションライフサイクル用
	 */
	public class LifecycleCallbacks	implements	Application.ActivityLifecycleCallbacks	{

		/**
		 * Counts activities that are started but not yet stopped. It is the single source that
		 * status is derived from.
		 */
		private int running = 0;

			@Override
		public void onActivityPaused(Activity activity)	{
		}

			@Override
		public void	onActivityResumed(Activity activity)	{
		}

			@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState)	{
			// バックグラウンド回復時にアプリ再起動をかける。
			if (savedInstanceState != null) {
				// A recreated activity restarts the app, except PushDialogActivity, which is
				// matched by simple class name.
				if(!activity.getClass().getSimpleName().equals(PushDialogActivity.class.getSimpleName())){
					// Push通知により起動されている場合はアプリ再起動しない
					restartApp();
				}
			}
		}

			@Override
		public void onActivityStopped(Activity activity)	{
			// status becomes BACKGROUND only when the count returns to 0, which means every
			// started activity has stopped.
			--running;
			if (running == 0) {
				status = appStatus.BACKGROUND;
			}
		}

			@Override
		public void onActivityStarted(Activity activity)	{
			++running;
			// For example, a first start moves 0 to 1 and gives RETURNED_TO_FOREGROUND, and a
			// second start moves 1 to 2 and gives FOREGROUND. Stopping back down to 1 keeps
			// FOREGROUND until the last stop reaches 0.
			if (running == 1) {

				status = appStatus.RETURNED_TO_FOREGROUND;

			} else if (running > 1) {

				status = appStatus.FOREGROUND;
			}
		}

			@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState)	{
		}

			@Override
		public void	onActivityDestroyed(Activity activity)	{
		}
	}

	/**
	 * アプリを再起動する
	 */
	public void restartApp() {
		// CLEAR_TASK together with NEW_TASK empties the existing task, so SplashActivity becomes
		// its only activity. The KEY_RESTART_APP extra tells the splash screen that it was opened
		// by a restart.
		Intent restartIntent = new Intent(getApplicationContext(), SplashActivity.class);
		restartIntent.putExtra("KEY_RESTART_APP", true);
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(restartIntent);
	}
	
	/**
	 * 前画面から編集中フラグに変更された場合
	 * @param isPrevScreenEdited 本フラグ
	 */
	public void setPrevScreenEdited(boolean isPrevScreenEdited) {
		mIsPrevScreenEdited = isPrevScreenEdited;
	}
	
	/**
	 * 前画面から編集中か判定する
	 * @return 真偽値
	 */
	public boolean checkPrevScreenEdited() {
		return mIsPrevScreenEdited;
	}
	
	/**
	 * メインメニュー起動済みフラグを設定する
	 * @param isStarted メインメニュー起動済みフラグ
	 */
	public void setMainMenuStarted(boolean isStarted) {
		mIsMainMenuStarted = isStarted;
	}
	
	/**
	 * メインメニュー起動済みか判定する
	 * @return メインメニュー起動済みフラグ
	 */
	public boolean isMainMenuStarted() {
		return mIsMainMenuStarted;
	}
	
	/**
	 * 初期設定中にするか判定する
	 * @param isShowing 初期設定表示中フラグ
	 */
	public void setInitialSettingShowing(boolean isShowing) {
		mIsInitialSettingShowing = isShowing;
	}
	
	/**
	 * 初期設定中か判定する
	 * @return 初期設定表示中フラグ
	 */
	public boolean isInitialSettingShowing() {
		return mIsInitialSettingShowing;
	}
	
	/**
	 * Splash表示状態
	 * @param mIsSplashShowing 表示フラグ
	 */
	public void setSplashShowing(boolean mIsSplashShowing) {
		this.mIsSplashShowing = mIsSplashShowing;
	}

	/**
	 * Splash表示状態を取得する
	 * @return 表示フラグ
	 */
	public boolean isSplashShowing() {
		return mIsSplashShowing;
	}

	/**
	 * PUSHダイアログ表示抑止確認
	 * @param currentScreen 現在の画面名
	 * @return 抑止する場合true
	 */
	public boolean isSuppression(String currentScreen) {
		/* 表示抑止が必要な画面一覧 */
		ArrayList<String> suppList = new ArrayList<String>();

		// For InformationFragment, the screen key becomes the hosting activity's ItemId as a
		// string. For example, ItemId 91 gives "91", which is in the list, and a missing extra
		// gives "-1".
		if (InformationFragment.class.getSimpleName().equals(currentScreen)) {
			// Assumes that the current fragment's activity is an InformationActivity whenever the
			// fragment is an InformationFragment. The cast fails for any other host.
			InformationActivity activity = (InformationActivity) CurrentFragment.getFragment().getActivity();
			if (null != activity) {
				// お知らせ内部画面を表示する場合
				currentScreen = String.valueOf(activity.getIntent().getIntExtra("ItemId", -1));
			}
		}
		
		suppList.add(SplashFragment.class.getSimpleName());// Splash
		suppList.add(KeijyouWebFragment.class.getSimpleName());// 警備照会
		suppList.add(ProcedureWebFragment.class.getSimpleName());// 手続
		suppList.add(MypageRegistFragment.class.getSimpleName());// マイページ登録
		suppList.add(String.valueOf(91));// 設定
		suppList.add(MypageRegistConfirmFragment.class.getSimpleName());// マイページ登録確認
		suppList.add(LoginFragment.class.getSimpleName());// ログイン
		suppList.add(LoginTypeSelectFragment.class.getSimpleName());// ログイン方法選択
		suppList.add(PasscodeFragment.class.getSimpleName());// パスコード入力
		suppList.add(RegisterWebFragment.class.getSimpleName());// 新規会員登録/マイページ登録
		suppList.add(NotificationSetupFragment.class.getSimpleName());// 通知設定再促し画面
		suppList.add(RewardFragment.class.getSimpleName());// ポイント
		suppList.add(TwoFactorGuidanceFragment.class.getSimpleName());// 2要素認証案内
		suppList.add(MfaLoginFragment.class.getSimpleName());// 2要素認証
		suppList.add(MypageAccountFragment.class.getSimpleName());// マイページ（アカウント情報）

		/* 起動シーケンス中のみ表示抑止が必要な画面 */
		ArrayList<String> firstSuppList = new ArrayList<String>();
		firstSuppList.add(PhoneNumberConfirmFragment.class.getSimpleName());

		// A screen is suppressed when it is in the fixed list, or when it is the phone-number
		// confirmation while isAppRunSeq is true.
		return suppList.contains(currentScreen)
				|| (firstSuppList.contains(currentScreen) && isAppRunSeq);
	}
	
	/**
	 * 起動シーケンス状態設定
	 * @param state 遷移する状態
	 */
	public void setStartupPushSkipState(final int state) {
		// Only stores the value. Other screens interpret it through getStartupPushSkipState.
		mStateStartupSequence = state;
	}
	
	/**
	 * 起動シーケンスの状態取得
	 * @return 現在の状態
	 */
	public int getStartupPushSkipState() {
		return mStateStartupSequence;
	}

	/**
	 * Push通知からの起動Intentを設定する
	 * @param intent 起動Intent
	 * @param notificationType 通知タイプ
	 */
	public void setPendingIntent(final Intent intent, final String notificationType) {
		// The intent and its type are stored together and read back separately by getPendingIntent
		// and getPendingIntentType.
		mPendingIntent = intent;
		mPendingIntentType = notificationType;
	}
	
	/**
	 * Push通知からの起動Intentを取得する
	 * @return 起動Intent
	 */
	public Intent getPendingIntent() {
		return mPendingIntent;
	}
	
	/**
	 * Push通知からの起動PendingIntentTypeを取得する
	 * @return 起動PendingIntentType
	 */
	public String getPendingIntentType() {
		return mPendingIntentType;
	}

	/**
	 * 現在地設定OFFタイマー実行中フラグを設定する
	 * @param isShowing 現在地設定OFFタイマー実行中フラグ
	 */
	 public void setCurrentLocationOffChanging(boolean isShowing) {
		 mIsCurrentLocationOffChanging = isShowing;
	 }
	 
	 /**
	  * 現在地設定OFFタイマー実行中フラグを取得する
	  * @return 現在地設定OFFタイマー実行中フラグ
	  */
	 public boolean isCurrentLocationOffChanging() {
		 return mIsCurrentLocationOffChanging;
	 }

	/**
	 * JavaScriptダイアログの結果を設定する
	 * @param jsResult JavaScriptダイアログの結果
	 */
	public void setJsResult(JsResult jsResult) {
		mJsResult = jsResult;
	}

	/**
	 * JavaScriptダイアログをキャンセルする
	 */
	public void callJsResultCancel() {
		// Does nothing when no JsResult has been set.
		if (mJsResult != null) {
			mJsResult.cancel();
		}
	}

	/**
	 * システムIDを登録する。
	 * @param maskPortalId ポータルID
	 */
	public void registerSysId(String maskPortalId) {
		// ポータルIDをプロファイルIDとして送信する
		try {
			// Sends the portal ID as the SDK identity's profile ID. The update is queued through
			// requestSdk until the SDK is ready.
			SFMCSdk.requestSdk(mp -> mp.getIdentity().setProfileId(maskPortalId));
		} catch (NullPointerException e) {
			DisasterLog.logException(e);
		}
	}

	public String getRegisteredSysId() {
		return MarketingCloudSdk.getInstance().getRegistrationManager().getContactKey();
	}

	/**
	 * SMC初期化を実行する
	 * @param listener
	 */
	public void startSmcInit(MarketingCloudListener listener){
		// initialize resets the listener list before this listener is added, so it is the only
		// listener at that point and receives any pending init result. The log level is lowered
		// only after configure has been called.
		initialize();

    	// リスナーを登録する
    	setSMCEventListener(listener);

    	// SMCログ出力
    	initializeSmcPushLog(); 

	}

	/**
	 * Called from the notification customization hook for each incoming push. When the guard
	 * fails, nothing is done and listeners are not told.
	 */
	public void createPushDialog(NotificationMessage pushMessage){
		DisasterLog.logEnter();
		DisasterLog.logDebug("createPushDialog payload:" + pushMessage.payload());
		// All three conditions must hold: a current fragment exists, the app is not in the
		// background, and the current screen is not suppressed.
		if(!CurrentFragment.isClassNull() && getStatus() != appStatus.BACKGROUND && !isSuppression(CurrentFragment.getFragmentName())){
			// PUSH受信ダイアログアクティビティを閉じられる状態と判断できるようにフラグをfalseにする
			AppPrefs.putBoolean(this, "pushDialogClose", false);
			
			// ブラウザーエラーダイアログを閉じる。
			Intent dismissBrowserErrorIntent = new Intent("elveto.activity.broadcastsender.dismiss_browsererror_dialog");
			// Local broadcasts ask the open screens to close their error and general dialogs
			// before the push dialog appears.
			LocalBroadcastManager.getInstance(this).sendBroadcast(dismissBrowserErrorIntent);
			
			// 以前出していたダイアログを消す。
			Intent dismissDialogIntent = new Intent("elveto.activity.broadcastsender.dismiss_dialog");
			LocalBroadcastManager.getInstance(this).sendBroadcast(dismissDialogIntent);

			String pushTypeId = pushMessage.payload().get("type");//pushId

			// A missing or empty type opens no dialog, but the listeners are still told about the
			// push below.
			if (pushTypeId != null && !pushTypeId.isEmpty()) {
				int pushTypeIdInt = -1;
				try {
					pushTypeIdInt = Integer.parseInt(pushTypeId);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				String pushDialogUrl = pushMessage.payload().get("link_url");
				String pushshowmypage = pushMessage.payload().get("show_mypage");
				String pushscreenid = pushMessage.payload().get("screen_id");
				Intent dialogIntent = new Intent(getApplicationContext(), PushDialogActivity.class);
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Here PushId carries the raw payload string, while the notification's tap intent
				// carries it as an int.
				dialogIntent.putExtra("PushId", pushMessage.payload().get("type"));
				dialogIntent.putExtra("HistoryId", pushMessage.payload().get("history_id"));
				dialogIntent.putExtra("Message", pushMessage.payload().get("alert"));
				// The whole message is passed so the dialog activity can read the rest of the
				// payload itself.
				dialogIntent.putExtra("NotificationMessage", pushMessage);
				switch (pushTypeIdInt) {
				case 0: // 告知
					if (pushDialogUrl != null) {
						dialogIntent.putExtra("PushDialogUrl", pushMessage.payload().get("link_url"));
					}
					if (pushshowmypage != null) {
						dialogIntent.putExtra("PushShowMyPage", pushMessage.payload().get("show_mypage"));
					}
					if (pushscreenid != null) {
						dialogIntent.putExtra("PushScreenId", pushMessage.payload().get("screen_id"));
					}
					break;
				case 1: // 災害発生
					/* 起動引数の設定 */
					Intent intent = new Intent(getApplicationContext(), PushReceivedLocationService.class);
					intent.putExtra("jp.co.tokiomarine.nichido.disasterinfo.key", "jp.co.tokiomarine.nichido.disasterinfo.request_start");
					
					// サービス要求
					getApplicationContext().startService(intent);
					break;
				default:
					break;
				}
				// Starts the dialog for every numeric or unparsable type. Only the extras differ
				// by type.
				getApplicationContext().startActivity(dialogIntent);
			}

			// リスナにPUSH受信を通知する
			sendEvent(pushMessage);

			// logExit sits inside the guarded branch, so a suppressed call logs only its entry.
			DisasterLog.logExit();
		}
	}
}
