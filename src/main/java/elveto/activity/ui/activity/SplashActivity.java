/*
 * Runs the app's startup splash and decides which screen opens next. On each resume it checks
 * Google Play services, starts the Marketing Cloud SDK, and when that finishes it migrates stored
 * data based on the previous version and requests the advertising ID. With an ID, it registers or
 * updates the device ID on the server if a stored flag asks for it. Every path then meets in the
 * base class's app-setting check, and a timed handler calls moveNext. moveNext routes using the
 * pending push intent, the keijyou scheme fields, the mypage account URL or the push extras. The
 * fields read from the launch intent in onCreate stay in place for the whole chain.
 */
package elveto.activity.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.salesforce.marketingcloud.notifications.NotificationMessage;
import com.salesforce.marketingcloud.registration.Registration;
import com.salesforce.marketingcloud.sfmcsdk.InitializationStatus;

import app.fragment.SplashFragment;

import app.util.DisasterLog;
import app.util.DisasterFileUtils;
import app.util.KeystoreCipher;
import app.util.TextUtil;
import app.util.ValidationUtils;

import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;
import app.callbacks.MarketingCloudListener;
import app.device.AppSettings;
import app.device.DeviceRegistrar;
import app.location.DatabaseHelper;
import app.location.LocationStore;
import app.location.SettingsStore;
import app.mypage.request.GetServerDateRequest;
import app.prefs.AppPrefs;
import app.registration.DeviceRegistrationRequest;
import app.registration.DeviceUpdateRequest;
import model.LoginType;
import app.preference.LoginPreferences;
import api.ApiRequest;

import elveto.activity.R;
import elveto.activity.controller.GmsPlayController;
import elveto.activity.controller.IGmsPlayController;
import elveto.activity.controller.SmcPushApplication;

/**
 * The Play controller reports back through onAdvertisingIdResult, and the push application's SDK
 * start reports back through the MarketingCloudListener methods, so the startup steps move forward
 * only through these callbacks.
 */
public class SplashActivity extends BaseActivity_new implements IGmsPlayController.GmsPlayControllerListener, MarketingCloudListener {

    /**
     * These extra keys are used to read the launch intent and the pending push intent, and to pass
     * the uid on to KeijyouActivity.
     */
    public static final String KEY_KEIJYOU_SCHEME_HOST = "KEY_KEIJYOU_SCHEME_HOST";
    public static final String KEY_KEIJYOU_DISPLAY_UID = "KEY_KEIJYOU_DISPLAY_UID";

    /**
     * Holds the stored version code and the UUID. It is created in onCreate, which must run before
     * migrateOldVersions reads the previous version from it.
     */
    private DeviceRegistrar launchStore = null;

    /**
     * Holds the device ID, the system token, the notified system token and the hashed seed used by
     * the registration requests.
     */
    private AppSettings deviceIdStore = null;

    private GmsPlayController playController = null;

    /**
     * Set only when the advertising ID lookup returns empty, and reset when Play services are
     * found available. It is read only for the log message in showSettingsError.
     */
    private boolean advertisingIdFailed = false;
    /**
     * Set in onCreate. waitAndMoveNext measures the minimum splash time from this value.
     */
    private long startTime = 0;

    private String userId = null;
    private String password = null;

    /**
     * Filled from the launch intent in onCreate, and again in moveNext from the pending push
     * intent. A host value of "keijyoudisplay" sends the user to KeijyouActivity.
     */
    private String keijyouSchemeHost = null;
    private String keijyouDisplayUid = null;

    /**
     * When this is non-null, moveNext requests the server date instead of handling push extras.
     */
    private String mypageAccountUrl = null;

    /**
     * Stops a repeated moveNext from opening the external URL or the disaster screen a second
     * time. Pressing OK on the push dialog clears it.
     */
    private Boolean pushDialogShown = false;

    /**
     * Whatever the result, the flow goes on to the settings check. The update flag is cleared only
     * on HTTP 200 with isSuccess, so any failure leaves the flag set and the update runs again on
     * the next pass.
     */
    ApiRequest.RequestCallback deviceIdUpdateCallback = new ApiRequest.RequestCallback() {
        @Override
        public void success(ApiRequest request) {
            DeviceUpdateRequest deviceUpdateRequest = (DeviceUpdateRequest) request;
            if (deviceUpdateRequest.getStatusCode() == 200) {
                if (deviceUpdateRequest.isSuccess()) {
                    // deviceIdUpdateNotice成功
                    DisasterLog.logDebug("deviceIdUpdateNotice success");
                    setDeviceIdUpdateFlag(false);
                }
            }
            showSettingsError();
        }

        @Override
        public void networkError() {
            showSettingsError();
        }
    };

    /**
     * On HTTP 200 with isSuccess, it stores the device ID the server assigned, and from then on
     * updateDeviceId sends updates instead of registrations. Every outcome still goes on to the
     * settings check.
     */
    ApiRequest.RequestCallback deviceIdRegisterCallback = new ApiRequest.RequestCallback() {
        @Override
        public void success(ApiRequest request) {
            DeviceRegistrationRequest deviceRegistrationRequest = (DeviceRegistrationRequest) request;
            if (deviceRegistrationRequest.getStatusCode() == 200) {
                if (deviceRegistrationRequest.isSuccess()) {
                    // DeviceIdRegistration成功
                    DisasterLog.logDebug("DeviceIdRegistration success");
                    String deviceId = deviceRegistrationRequest.getDeviceId();
                    deviceIdStore.setDeviceId(deviceId);
                    setDeviceIdUpdateFlag(false);

                }
            }
            showSettingsError();

        }

        @Override
        public void networkError() {
            showSettingsError();
        }
    };

    /**
     * Both a 200 status and a non-empty date are needed. The session is then cleared and the last
     * login date is blanked before RegisterMypageAccountActivity gets the date and URL. Any other
     * result shows a dialog whose OK button repeats the request.
     */
    ApiRequest.RequestCallback serverDateCallback = new ApiRequest.RequestCallback() {
        @Override
        public void success(ApiRequest request) {
            GetServerDateRequest dateRequest = (GetServerDateRequest) request;
            int code = request.getStatusCode();
            String date = dateRequest.getDateHolder().getDatetime();
            DisasterLog.logDebug("server date:" + date);
            if (200 == code && !TextUtils.isEmpty(date)) {

                // sessionを破棄
                resetSession();

                SettingsStore settingsStore = SettingsStore.getInstance(getApplicationContext());
                settingsStore.setLastLoginDate("");

                Intent intent = new Intent(getApplicationContext(), RegisterMypageAccountActivity.class);
                intent.putExtra("ServerDate", date);
                intent.putExtra("MypageAccountUrl", mypageAccountUrl);
                startActivity(intent);
                finish();
            } else {
                showServerDateError();
            }
        }

        @Override
        public void networkError() {
            showServerDateError();
        }
    };

    /**
     * When the KEY_RESTART_APP extra is absent or false, it resets the InsuranceDetailAuthstatus
     * preference to false and removes the extra. A restart launch keeps both.
     */
    private void clearRestartFlag() {
        DisasterLog.logEnter();
        if (!getIntent().getBooleanExtra("KEY_RESTART_APP", false)) {
            AppPrefs.putBoolean(getApplicationContext(), "InsuranceDetailAuthstatus", false);
            getIntent().removeExtra("KEY_RESTART_APP");
        }
        DisasterLog.logExit();
    }

    /**
     * Clears any earlier lookup failure before the SDK start begins the rest of the chain.
     */
    private void onGooglePlayAvailable() {
        DisasterLog.logEnter();
        advertisingIdFailed = false;
        startSmcInit();
    }

    private void startSmcInit() {
        DisasterLog.logEnter();
        // Passes this activity as the listener, so onInitCompleted is called once the SDK is
        // ready.
        getPushApplication().startSmcInit(this);
    }

    /**
     * The migration must run before the advertising ID lookup, because it may set
     * DeviceIdUpdateFlg, and startRegistrationFlow reads that flag when the ID arrives.
     */
    @Override
    public void onInitCompleted() {
        DisasterLog.logEnter();
        clearRestartFlag();

        migrateOldVersions();
        startAdvertisingIdLookup();
    }

    /**
     * Only logs. In this class the startup chain goes on only from onInitCompleted.
     */
    @Override
    public void onInitError(InitializationStatus initializationStatus) {
        DisasterLog.logEnter();
    }

    @Override
    public void onRegistration(Registration registration) {
        DisasterLog.logEnter();
    }

    @Override
    public void onPushReceived(NotificationMessage notificationMessage) {
        DisasterLog.logEnter();
    }

    @Override
    public void onAvailableResult(int result) {
        DisasterLog.logEnter();
    }

    private void resetSession() {
        final LoginPreferences loginPreferences = new LoginPreferences(getApplicationContext());
        loginPreferences.clearSession();
    }

    /**
     * The server is contacted only when DeviceIdUpdateFlg is set. Otherwise it goes straight to
     * the settings check.
     */
    private void startRegistrationFlow() {
        if (isDeviceIdUpdateNeeded()) {
            updateDeviceId();
        } else {
            showSettingsError();
        }
    }

    /**
     * Each step depends on the version saved by the previous launch, and saveVersionCode runs
     * last, so every step runs at most once per upgrade. For example, an upgrade from 6.4.0 passes
     * the 6.5.0, 6.6.0, 6.8.0 and 7.0.0 checks.
     */
    private void migrateOldVersions() {
        DisasterLog.logEnter();
        String oldVersion = launchStore.getStoredVersionCode();
        boolean versionChanged = launchStore.isVersionChanged();

        // Because && binds tighter than ||, this runs for a changed version with major version 4,
        // or whenever no version was stored, as on a first install.
        if (versionChanged && launchStore.hasMajorVersion(4) || TextUtils.isEmpty(oldVersion)) {
            DisasterLog.logDebug("firstLaunchAfterUpdateFromVer4.x");
            // Clearing the system token means the next registration sends the token taken from the
            // notified token.
            deviceIdStore.setSystemToken(null);
            if (deviceIdStore.hasDeviceId()) {
                DisasterLog.logDebug("setDeviceIdUpdateFlg");
                setDeviceIdUpdateFlag(true);
            }
        }

        // A positive comparison of the fixed version against the stored one selects this step. The
        // log labels it as an upgrade from below 6.5.0. It re-encrypts the settings and locations
        // that were kept.
        if (versionChanged && ValidationUtils.compareVersions("6.5.0", oldVersion) > 0) {

            DisasterLog.logDebug("firstLaunchAfterUpdateFromLessThanVer6.5.0");
            AppPrefs.clearUnprotected(getApplicationContext());
            AppPrefs.resaveLocationText(getApplicationContext());
            SettingsStore.getInstance(getApplicationContext()).reencryptAll();
            LocationStore.getInstance(getApplicationContext()).reencryptLocations();
        }

        if (versionChanged && ValidationUtils.compareVersions("6.6.0", oldVersion) > 0) {

            DisasterLog.logDebug("firstLaunchAfterUpdateFromLessThanVer6.6.0");
            AppPrefs.remove(getApplicationContext(), "ShowTutorial");
        }

        if (versionChanged && ValidationUtils.compareVersions("6.8.0", oldVersion) > 0) {
            AppPrefs.remove(getApplicationContext(), "ShowAccidentBadge");
        }

        // This applies only to upgrades from versions in the range 6.7.0 up to, but not including,
        // 6.8.1, where LoginType was stored as an encrypted string. It converts that value to an
        // int preference.
        if (versionChanged && (ValidationUtils.compareVersions("6.7.0", oldVersion) <= 0 &&
                ValidationUtils.compareVersions("6.8.1", oldVersion) > 0)) {
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("elveto.activity_preferences", Context.MODE_PRIVATE);
            String loginType = sharedPreferences.getString("LoginType", null);
            if (loginType != null) {
                // An empty stored string becomes LoginType.INIT.
                if (loginType.isEmpty()) {
                    AppPrefs.putInt(getApplicationContext(), "LoginType", LoginType.INIT.getValue());
                } else {
                    final boolean isExistAccount = new LoginPreferences(getApplicationContext()).hasSavedLogin();
                    // This is the fallback if decryption returns null or throws: IDPW when a saved
                    // login exists, AUTO otherwise.
                    int type = (isExistAccount) ? LoginType.IDPW.getValue() : LoginType.AUTO.getValue();

                    try {
                        loginType = KeystoreCipher.decrypt(KeystoreCipher.KeyAlias.Default, loginType, "LoginType");
                        if (loginType != null) {
                            // parseInt throws on text that is not a number. The catch below then
                            // writes the fallback type.
                            AppPrefs.putInt(getApplicationContext(), "LoginType", Integer.parseInt(loginType));
                        } else {
                            AppPrefs.putInt(getApplicationContext(), "LoginType", type);
                        }
                    } catch (Exception e) {
                        DisasterLog.logException(e);
                        AppPrefs.putInt(getApplicationContext(), "LoginType", type);
                    }
                }
            }
        }

        if (versionChanged && ValidationUtils.compareVersions("7.0.0", oldVersion) > 0) {

            // create table
            final DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
            // Opening a readable database makes the helper create its tables before the old
            // databases are deleted.
            dbHelper.getReadableDatabase();

            // Delete keys
            String databaseName = "MOBAEI_INSURANCE_INFO_DB";
            // For installs upgraded from major version 4, it deletes the other-company database
            // instead of the insurance info one.
            if (launchStore.hasMajorVersion(4)) {
                databaseName = "MOBAEI_OTHER_COMPANY_INFO_DB";
            }
            AppPrefs.deleteDatabase(getApplicationContext(), databaseName);
            AppPrefs.deleteDatabase(getApplicationContext(), "MOBAEI_CAMPAIGN_DB");
            AppPrefs.deleteDatabase(getApplicationContext(), "MOBAEI_BX0_DB");
            AppPrefs.clearUnprotected(getApplicationContext());

            // delete dir
            DisasterFileUtils.deleteRecursively(DisasterFileUtils.getTmpDirectory(getApplicationContext()));
            DisasterFileUtils.deleteRecursively(DisasterFileUtils.getSharedDirectory(getApplicationContext()));
            DisasterFileUtils.deleteRecursively(DisasterFileUtils.getImageDirectory(getApplicationContext(), null, null, null));

        }

        // Saving the current version stops these steps from running again on the next launch.
        launchStore.saveVersionCode();
    }

    /**
     * The notified token must be present before anything is sent. It is promoted to the system
     * token and then cleared. A stored device ID leads to an update; without one, a registration
     * built from the hashed seed is sent.
     */
    private void updateDeviceId() {
        DisasterLog.logEnter();
        if (ValidationUtils.isNetworkConnected(getApplicationContext())) {
            if (!deviceIdStore.hasNotifiedSystemToken()) {
                // A background thread polls until the notified token exists, then posts
                // updateDeviceId back to the main looper. The second call finds the token and goes
                // on, and this call returns at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while(!deviceIdStore.hasNotifiedSystemToken()){
                            // wait until notified.
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                updateDeviceId();
                            }
                        });
                    }
                }).start();
                return;
            }
            // The notified token is read before it is cleared. Swapping these two lines would
            // store a null system token.
            deviceIdStore.setSystemToken(deviceIdStore.getNotifiedSystemToken());
            deviceIdStore.setNotifiedSystemToken(null);

            ApiRequest request;
            ApiRequest.RequestCallback callback;
            if (deviceIdStore.hasDeviceId()) {
                DisasterLog.logDebug("startDeviceIdUpdate");
                String deviceId = deviceIdStore.getDeviceId();
                String systemToken = deviceIdStore.getSystemToken();
                request = new DeviceUpdateRequest(this, deviceId, systemToken);
                callback = deviceIdUpdateCallback;
            } else {
                DisasterLog.logDebug("startDeviceIdRegistration");
                String seed = deviceIdStore.getSeed();
                String systemToken = deviceIdStore.getSystemToken();
                request = new DeviceRegistrationRequest(this, seed, systemToken);
                callback = deviceIdRegisterCallback;
            }
            request.execute(callback);
        } else {
            DisasterLog.logDebug("isDisconnected");
            // When offline, it skips the server and goes to the settings check.
            showSettingsError();
        }
    }

    private void requestServerDate() {
        new GetServerDateRequest(getApplicationContext()).execute(serverDateCallback);
    }

    private void exitApp() {
        DisasterLog.logDebug("finish Application");
        // Finishes this activity and removes its task from recents.
        finishAndRemoveTask();
    }

    /**
     * Every registration outcome, network error and empty advertising ID ends here. It runs the
     * base activity's app-setting check, and only its success callback moves the splash on,
     * through proceedAfterSettings.
     */
    private void showSettingsError() {
        DisasterLog.logEnterMessage("Send settings error:" + advertisingIdFailed);
        checkAppSetting(new CheckAppSettingListener() {
            @Override
            public void onSucceeded() {
                proceedAfterSettings();
            }

            @Override
            public void onDialogShown(AlertDialogFragment dialog, CheckAppSettingDialogType type) {
            }

            @Override
            public boolean onDialogDismissed(CheckAppSettingDialogType type) {
                return false;
            }
        });
    }

    private boolean isDeviceIdUpdateNeeded() {
        return AppPrefs.getBoolean(getApplicationContext(), "DeviceIdUpdateFlg");
    }

    /**
     * The order is: merge the pending push intent, then keijyou display, then the mypage account
     * URL, then the push extras. Only the last branch ends by opening the registration confirm
     * screen.
     */
    private void moveNext() {
        DisasterLog.logEnter();

        SmcPushApplication application = (SmcPushApplication) getApplication();
        // onResume set the startup push skip state to 0. It becomes 2 once routing begins.
        application.setStartupPushSkipState(2);

        String pendingIntent = application.getPendingIntentType();

        if (TextUtil.isNotEmpty(pendingIntent)) {
            switch (pendingIntent) {
                case "PUSH_DISASTER":
                case "PUSH_ACCIDENT":
                case "PUSH_SPECIFIC_SCREEN":
                case "MypageOpenQuery":
                case "MypageAccountUrl":
                case "SCEAME_MYPAGE_LOGIN":
                case "keijyoudisplay":
                    // Copies the pending intent's extras and data into this activity's intent,
                    // then clears it in the application so it is not merged again. The keijyou
                    // fields are read again because the pending intent may carry them.
                    getIntent().putExtras(((SmcPushApplication) getApplication()).getPendingIntent());
                    getIntent().setData(((SmcPushApplication) getApplication()).getPendingIntent().getData());
                    application.setPendingIntent(null, null);
                    keijyouSchemeHost = getIntent().getStringExtra(KEY_KEIJYOU_SCHEME_HOST);
                    keijyouDisplayUid = getIntent().getStringExtra(KEY_KEIJYOU_DISPLAY_UID);
                    break;
                default:
                    break;
            }
        }

        if (isKeijyouDisplay()) {
            Intent intent = new Intent(getApplicationContext(), KeijyouActivity.class);
            // CLEAR_TOP with NEW_TASK removes the activities above the target in its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (keijyouDisplayUid != null) {
                intent.putExtra(KEY_KEIJYOU_DISPLAY_UID, keijyouDisplayUid);
            }
            startActivity(intent);
            finish();
        } else if (mypageAccountUrl != null) {
            requestServerDate();

        } else {

            String url = getIntent().getStringExtra("PushDialogUrl");
            String showMypage = getIntent().getStringExtra("PushShowMyPage");
            String screenId = getIntent().getStringExtra("PushScreenId");
            // A missing or non-numeric screen ID becomes -1 before resolveScreenId combines it
            // with the URL and the mypage flag.
            int screenIdInt = ValidationUtils.parseIntOrMinusOne(screenId);
            final int pushId = getIntent().getIntExtra("PushId", -1);

            int showScreen = ValidationUtils.resolveScreenId(url, showMypage, screenIdInt);

            // For result 2 the URL opens through startActionView. The push dialog then leads to
            // the registration confirm screen when OK is pressed.
            if (showScreen == 2) {
                // URLを別アプリで表示
                if (!pushDialogShown) {
                    pushDialogShown = true;
                    startActionView(url);
                    showPushDialog();
                }
            } else if (pushId == 1) {
                if (!pushDialogShown) {
                    pushDialogShown = true;
                    showPushDialog();
                    getIntent().putExtra("ShowTabBar", false);
                    openDisasterInfo();
                }
            } else {
                // マイページ登録確認画面へ遷移
                openMypageRegistConfirm();
                finish();
            }
            DisasterLog.logExit();
            return;
        }
        DisasterLog.logExit();
    }

    private SmcPushApplication getPushApplication() {
        return (SmcPushApplication) getApplication();
    }

    private boolean isKeijyouDisplay() {
        // The null check comes first, so an absent host returns false.
        return keijyouSchemeHost != null &&
                keijyouSchemeHost.equals("keijyoudisplay");
    }

    private void proceedAfterSettings() {
        if (advertisingIdFailed) {
        }
        waitAndMoveNext();
    }

    private void openDisasterInfo() {
        // putExtras(getIntent()) copies every extra, including the ShowTabBar false just set, so
        // the disaster screen gets the push data as well as HistoryId.
        String historyId = getIntent().getStringExtra("HistoryId");
        Intent intent = new Intent(getApplicationContext(), DisasterInformationActivity.class);
        intent.putExtra("HistoryId", historyId);
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    private void openMypageRegistConfirm() {
        Intent intent = new Intent(getApplicationContext(), MypageRegistConfirmActivity.class);
        // Intents carrying SCEAME_MYPAGE_LOGIN go to ExternalStartActivity instead. In both cases
        // the extras and the URI data are passed on.
        if (getIntent().hasExtra("SCEAME_MYPAGE_LOGIN")) {
            intent = new Intent(getApplicationContext(), ExternalStartActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(getIntent());
        intent.setData(getIntent().getData());
        startActivity(intent);
    }

    private void setDeviceIdUpdateFlag(boolean deviceIdUpdateFlg) {
        AppPrefs.putBoolean(getApplicationContext(), "DeviceIdUpdateFlg", deviceIdUpdateFlg);
    }

    private void showContentFragment() {
        // onCreate calls this only when there is no saved state, since a recreated activity
        // already has the fragment restored under tag "11".
        final SplashFragment contentsBaseFragment = new SplashFragment();
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.add(R.id.contents_container, contentsBaseFragment, String.valueOf(11));
        fragmentTransaction.commit();
    }

    private void waitAndMoveNext() {
        DisasterLog.logEnter();

        final long endTime = System.currentTimeMillis();
        // The splash stays up at least 5000 ms after onCreate, or 1500 ms for keijyou display. For
        // example, after 1200 ms on a normal launch it waits 3800 ms; once the wait time has
        // passed it waits 0. The wait is posted to the main looper and does not block the caller.
        final long waitTime = isKeijyouDisplay() ? 1500L : 5000L;
        final long remainingTime = (endTime - startTime < waitTime ? waitTime - (endTime - startTime) : 0);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                moveNext();
            }
        }, remainingTime);
        DisasterLog.logExit();
    }

    /**
     * Always starts at phase 0. The only step is the Play services check, which begins the
     * callback chain.
     */
    private void startSetUp() {
        int nSetUpPhase = 0;
        DisasterLog.logDebug("setUp start phase:" + nSetUpPhase);
        checkGooglePlayServices();
    }

    private void showPushDialog() {
        // The dialog is shown only while the activity is resumed. OK clears pushDialogShown, opens
        // the registration confirm screen and finishes the splash.
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(
                getString(
                        R.string.push_splash_show_dialog),
                getString(R.string.dialog_ok),
                null,
                null,
                true,
                new AlertDialogFragment.Callback() {
                    @Override
                    public void onClickPositive() {
                        pushDialogShown = false;
                        openMypageRegistConfirm();
                        finish();
                    }
                });

        showDialogInResumedStatus(dialogFragment);
    }

    private void showServerDateError() {
        // The OK button sends the server date request again, so the user retries until it
        // succeeds.
        AlertDialogFragment dialog = AlertDialogFragment.newInstanceWithConfig(DialogType.SERVER_DATE_NETWORK_ERROR, false, new AlertDialogFragment.Callback() {
            @Override
            public void onClickPositive() {
                requestServerDate();
            }
        });
        showDialogInResumedStatus(dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisasterLog.logEnter();

        setContentView(R.layout.activity_base_new);

        final int flags = getIntent().getFlags();
        // If the launch only brought an existing task to the front, this new instance closes
        // before any setup. onResume still runs its setup chain on the finishing instance.
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        if (null == savedInstanceState) {
            showContentFragment();
        }

        launchStore = new DeviceRegistrar(getApplicationContext());
        deviceIdStore = new AppSettings(getApplicationContext());
        playController = new GmsPlayController(getApplicationContext(), this, this);

        // Makes sure the UUID exists before any registration step needs it.
        launchStore.ensureUuid();

        startTime = System.currentTimeMillis();

        if (getIntent() != null) {
            if (getIntent().hasExtra("USERID")) {
                userId = getIntent().getStringExtra("USERID");
            }
            if (getIntent().hasExtra(KEY_KEIJYOU_SCHEME_HOST)) {
                keijyouSchemeHost = getIntent().getStringExtra(KEY_KEIJYOU_SCHEME_HOST);
            }
            if (getIntent().hasExtra(KEY_KEIJYOU_DISPLAY_UID)) {
                keijyouDisplayUid = getIntent().getStringExtra(KEY_KEIJYOU_DISPLAY_UID);
            }
            if (getIntent().hasExtra("MypageAccountUrl")) {
                mypageAccountUrl = getIntent().getStringExtra("MypageAccountUrl");
            }
        }

        DisasterLog.logExit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DisasterLog.logEnter();

        ((SmcPushApplication) getApplication()).setStartupPushSkipState(0);
        ((SmcPushApplication) getApplication()).setAppRunSeq(true);

        startSetUp();
        DisasterLog.logExit();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The log labels request 10000 as the Play services resolution. Every result code for
            // it exits the app.
            case 10000:
                DisasterLog.logDebug("onActivityResult requestCode:PLAY_SERVICES_RESOLUTION_REQUEST :" + resultCode);
                exitApp();
                break;
            default:
                break;
        }
    }

    /**
     * super is not called, so pressing back cannot close the splash.
     */
    @Override
    public void onBackPressed() {
        // intentionally do nothing here

    }

    private void startAdvertisingIdLookup() {
        DisasterLog.logEnter();
        playController.startGetAdvertisingId(getApplicationContext());
        DisasterLog.logExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DisasterLog.logEnter();
        if (playController != null) {
            playController = null;
        }
        DisasterLog.logExit();
    }

    @Override
    public void onAdvertisingIdResult(String advertisingId, Boolean isLimitAdTrackingEnabled) {
        DisasterLog.logEnter();
        if (ValidationUtils.isNonEmpty(advertisingId)) {

            deviceIdStore.saveHashedSeed(advertisingId);
            // When called on the main thread, a new thread only posts startRegistrationFlow back
            // to the main looper, so it runs on a later loop pass. On other threads it runs
            // directly on the calling thread.
            if (ValidationUtils.isMainThread()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startRegistrationFlow();
                            }
                        });
                    }
                }).start();
            } else {
                startRegistrationFlow();
            }
        } else {
            DisasterLog.logDebug("GetAdvertisingID Failed.");
            advertisingIdFailed = true;
            showSettingsError();
        }
    }

    private void checkGooglePlayServices() {
        DisasterLog.logEnter();
        int available = playController.isAvailableGooglePlayServices();
        DisasterLog.logDebug("setUp isAvailableGooglePlayServices:" + available);
        // Result 0 continues setup. Result 1 shows the controller's error dialog for its result
        // code. Any other value exits the app.
        if (available == 0) {
            onGooglePlayAvailable();
        } else if (available == 1) {
            // GooglePlay Install/Update
            playController.showErrorDialog(playController.getResultCode());
        } else {
            DisasterLog.logDebug("failed isAvailableGooglePlayServices.");
            exitApp();
        }
    }

}
