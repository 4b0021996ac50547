/*
 * Runs the push-notification settings screen as a numbered step machine. PhaseHandler delivers
 * each step number to one activity method. That method does its work and posts the following step,
 * which getNext or getSkip look up in the phase table chosen by currentPhase. Intent services, the
 * location controller, the Google Play Services controller and a settings loader do the
 * asynchronous work and report back through the listener callbacks, which continue the chain.
 * Error steps flip the changed switch back and show a dialog. finishSequence clears the handler
 * and copies the four switch flags into PushSettingsFragment.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.location.LocationRequest;

import app.callbacks.DialogListener;
import app.callbacks.HttpGetLoader;
import app.callbacks.MenuItemClickListener;
import app.api.ApiConstants;
import constants.DisasterPhaseTable;
import constants.ForcedDisasterPhaseTable;
import constants.ForcedLocationPhaseTable;
import constants.InitPhaseTable;
import constants.LocationPhaseTable;
import constants.OtherPushPhaseTable;
import constants.ServerPhaseTable;
import constants.TrafficAccidentPhaseTable;
import app.device.AddressInfo;
import app.device.AppSettings;
import app.device.DeviceRegistrar;
import app.dialog.AlertDialogFragment;
import app.dialog.CommonDialogFragment;
import app.dialog.DialogType;
import app.fragment.BaseWebFragment;
import app.fragment.PushSettingsFragment;
import app.preference.LoginPreferences;
import receiver.GetDeviceIdReceiver;
import receiver.SendSettingReceiver;
import receiver.UpdateDeviceIdReceiver;
import app.util.DisasterLog;
import app.util.ValidationUtils;

import java.lang.ref.WeakReference;

import elveto.activity.R;
import elveto.activity.controller.GmsPlayController;
import elveto.activity.controller.IGmsPlayController;
import elveto.activity.controller.ILocationController;
import elveto.activity.controller.LocationController;
import elveto.activity.controller.PauseHandler;
import elveto.activity.controller.SmcPushApplication;
import elveto.activity.service.GetDeviceIDIntentService;
import elveto.activity.service.SendCurrentLocationIntentService;
import elveto.activity.service.SendDisasterSettingIntentService;
import elveto.activity.service.UpdateDeviceIDIntentService;

/**
 * Each implemented listener interface is one way a helper built in onCreate hands a result back
 * into the step chain. The receivers, controllers and dialogs all report to this activity.
 */
public class SettingsPushActivity extends BaseActivity_new implements MenuItemClickListener, IGmsPlayController.GmsPlayControllerListener, ILocationController.LocationControllerListener, SendSettingReceiver.SendSettingResultListener, GetDeviceIdReceiver.GetDeviceIdResultListener, UpdateDeviceIdReceiver.UpdateDeviceIdResultListener, DialogListener {

    /**
     * The four switch flags mirror the four switches on the screen. They are set from the
     * menu-click arguments, from loaded settings, or by error steps, and updateFragmentState
     * copies them into the fragment.
     */
    private boolean trafficAccidentSetting = false;
    private boolean otherPushSetting = false;
    private boolean disasterSetting = false;
    private boolean locationSetting = false;
    /**
     * Requested value for the traffic-accident or other-push switch. It is read from the click
     * arguments and stored in the application object by sendSettings.
     */
    private boolean pendingSettingValue = false;

    private AppSettings settingsPreferences = null;
    private DeviceRegistrar deviceRegistrationStore = null;
    private LoginPreferences alertSettingStore = null;
    private PhaseHandler phaseHandler = null;
    /**
     * Sequence type that selects the phase table for getNext and getSkip. The value -1 means no
     * sequence is running, so both lookups return -1 and processMessage ignores the posted
     * message.
     */
    private int currentPhase = -1;
    private GmsPlayController gmsController = null;
    private CommonDialogFragment locationProgressDialog = null;
    /**
     * Non-null while the server progress dialog is showing, so repeated showServerProgress calls
     * open at most one dialog.
     */
    private CommonDialogFragment serverProgressDialog = null;
    private GetDeviceIdReceiver deviceIdReceiver = null;
    private UpdateDeviceIdReceiver updateDeviceIdReceiver = null;
    private SendSettingReceiver sendSettingReceiver = null;
    private LocationController locationController = null;
    /**
     * True when the last device-ID request carried a system token; handleDeviceIdReceived then
     * marks the device as registered.
     */
    private boolean deviceIdRegistered = false;
    /**
     * Loader ID for the settings request. onCreateLoader and onLoadFinished match on it.
     */
    public static final int GET_DISASTER_SETTING = 3; // ロードID

    /**
     * Bundle key under which the located AddressInfo travels from handleLocationResult to
     * startSendLocationService.
     */
    public static final String PARAM_ADDRESS = "ADDRESS";

    /**
     * 変更する設定ごとの処理フェーズ種別
     */
    private static final int OTHER_PUSH_TO_FALSE_PHASE = 24;
    /**
     * Each of these values is the sequence type for its switch, whether the switch goes on or off.
     * getNext and getSkip pick the matching phase table from it, and the error steps use it to
     * decide which flag to flip back.
     */
    private static final int DISASTER_SETTING_TO_FALSE_PHASE = 19;
    private static final int TRAFFIC_ACCIDENT_TO_FALSE_PHASE = 18;
    private static final int LOCATION_SETTING_TO_FALSE_PHASE = 20;

    /**
     * Every message's what field is a step number. processMessage records it and calls the
     * matching activity method, and that method posts the next step. The activity is held only
     * through a WeakReference, so a queued message does not keep a destroyed activity reachable.
     */
    private static class PhaseHandler extends PauseHandler {

        protected final String logTag = "PushSetting";
        protected final WeakReference<SettingsPushActivity> activityRef;
        /**
         * Step number of the message processed most recently. onSendSettingReceiveResult reads it
         * to tell a disaster-send result (30) from a location-send result (31).
         */
        protected int lastPhase = 0; // 直前の処理フェーズ

        public PhaseHandler(SettingsPushActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * フェーズをリセットし、保留中のメッセージを破棄する。
         */
        private void resetPhase() {
            // Passing null removes every pending message and callback, so no queued step runs
            // after a sequence ends or the activity goes away. The value -1 then sends any late
            // service result into the Invalid Phase branch.
            removeCallbacksAndMessages(null);
            lastPhase = -1;
        }

        private SettingsPushActivity getActivity() {
            return activityRef.get();
        }

        public int getCurrentPhase() {
            return lastPhase;
        }

        @Override
        protected boolean storeMessage(Message message) {
            return true;
        }

        /**
         * Message に応じた処理を行う
         */
        @Override
        protected void processMessage(Message msg) {

            // The activity may already be collected when a queued step is delivered; the step is
            // then dropped.
            final SettingsPushActivity mActivity = getActivity();
            if (mActivity == null) {
                DisasterLog.logDebugWithTag("PushSetting", "PhaseHandler mActivity is null!!");
                return;
            }

            // Recorded before dispatch so that a service result arriving later is matched to this
            // step.
            lastPhase = msg.what;

            // Many step numbers come from the phase tables. Steps 5, 6, 7, 8, 9, 12, 16, 22, 26,
            // 28 and 43 are also posted directly by the activity to jump to a send, error or
            // finish step.
            switch (msg.what) {
                case 1: {
                    DisasterLog.logDebugWithTag("PushSetting", "start check Google Play Service Available");
                    mActivity.checkGmsAvailable();
                    break;
                }
                case 2: {
                    DisasterLog.logDebugWithTag("PushSetting", "start check get device id");
                    mActivity.checkDeviceIdPhase();
                    break;
                }
                case 3: {
                    DisasterLog.logDebugWithTag("PushSetting", "start get device id");
                    mActivity.requestDeviceId();
                    break;
                }
                case 4: {
                    DisasterLog.logDebugWithTag("PushSetting", "start check get system token");
                    mActivity.checkSystemToken();
                    break;
                }
                case 5: {
                    DisasterLog.logDebugWithTag("PushSetting", "start send settings");
                    mActivity.sendSettings(msg.getData());
                    break;
                }
                case 6: {
                    DisasterLog.logDebugWithTag("PushSetting", "start show send settings error");
                    mActivity.showSendSettingsError();
                    break;
                }
                case 7: {
                    DisasterLog.logDebugWithTag("PushSetting", "start show not conform use location");
                    mActivity.showLocationUnavailableStep();
                    break;
                }
                case 8: {
                    DisasterLog.logDebugWithTag("PushSetting", "finish send settings");
                    mActivity.finishSequence(false);
                    break;
                }
                case 9: {
                    DisasterLog.logDebugWithTag("PushSetting", "start get Location");
                    mActivity.startLocationUpdates();
                    break;
                }
                case 10: {
                    DisasterLog.logDebugWithTag("PushSetting", "start check get sys id");
                    mActivity.checkSysIdPhase();
                    break;
                }
                case 11: {
                    DisasterLog.logDebugWithTag("PushSetting", "start get sys id");
                    mActivity.getSysIdPhase();
                    break;
                }
                case 12: {
                    DisasterLog.logDebugWithTag("PushSetting", "start show not login warning");
                    mActivity.showNotLoginWarning();
                    break;
                }
                case 13: {
                    DisasterLog.logDebugWithTag("PushSetting", "start get traffic accident setting");
                    mActivity.loadTrafficAccidentSetting();
                    break;
                }
                case 14: {
                    DisasterLog.logDebugWithTag("PushSetting", "start get disaster setting");
                    mActivity.loadDisasterSettingFromServer();
                    break;
                }
                case 15: {
                    DisasterLog.logDebugWithTag("PushSetting", "start get location setting");
                    mActivity.loadLocationSetting();
                    break;
                }
                case 16: {
                    DisasterLog.logDebugWithTag("PushSetting", "start show init error");
                    mActivity.showInitError();
                    break;
                }
                case 17: {
                    DisasterLog.logDebugWithTag("PushSetting", "start init view");
                    mActivity.sendInitNextPhase();
                    break;
                }
                case 22: {
                    DisasterLog.logDebugWithTag("PushSetting", "start show network disconnected error");
                    mActivity.showNetworkDisconnectedError();
                    break;
                }
                case 23: {
                    DisasterLog.logDebugWithTag("PushSetting", "start get other push setting");
                    mActivity.loadOtherPushSetting();
                    break;
                }
                case 25: {
                    DisasterLog.logDebugWithTag("PushSetting", "start get advertising id");
                    mActivity.startAdvertisingIdLookup();
                    break;
                }
                case 26: {
                    DisasterLog.logDebugWithTag("PushSetting", "start show settings push server error");
                    mActivity.showSettingsServerError();
                    break;
                }
                case 28: {
                    DisasterLog.logDebugWithTag("PushSetting", "start show disaster setting unable error");
                    mActivity.showDisasterUnablePhase();
                    break;
                }
                case 30: {
                    DisasterLog.logDebugWithTag("PushSetting", "start send disaster setting");
                    mActivity.sendDisasterSetting(msg.getData());
                    break;
                }
                case 31: {
                    DisasterLog.logDebugWithTag("PushSetting", "start send current location");
                    mActivity.sendCurrentLocation(msg.getData());
                    break;
                }
                case 34: {
                    DisasterLog.logDebugWithTag("PushSetting", "start show disaster setting lost error");
                    mActivity.showDisasterLostPhase();
                    break;
                }
                case 39: {
                    DisasterLog.logDebugWithTag("PushSetting", "start check disaster setting");
                    mActivity.checkDisasterSettingPhase();
                    break;
                }
                case 40: {
                    DisasterLog.logDebugWithTag("PushSetting", "start check use current location");
                    mActivity.checkUseCurrentLocation();
                    break;
                }
                case 41: {
                    DisasterLog.logDebugWithTag("PushSetting", "start check registered device id");
                    mActivity.checkRegisteredDeviceId();
                    break;
                }
                case 42: {
                    DisasterLog.logDebugWithTag("PushSetting", "start register device id");
                    mActivity.startUpdateDeviceId();
                    break;
                }
                case 43: {
                    DisasterLog.logDebugWithTag("PushSetting", "finish error send settings");
                    mActivity.finishSequence(true);
                    break;
                }
                case 53: {
                    DisasterLog.logDebugWithTag("PushSetting", "finish reset settings");
                    mActivity.resetSettings();
                    break;
                }
                // Unknown numbers do nothing, and this includes the -1 that getNext and getSkip
                // return outside a sequence.
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityResult = null;

        // Request code 10000 ends the sequence through handleGmsFailure whatever the resultCode
        // is. Request code 10001 carries the outcome of the location-settings prompt.
        switch (requestCode) {
            case 10000: {
                DisasterLog.logDebug("onActivityResult requestCode:PLAY_SERVICES_RESOLUTION_REQUEST :" + resultCode);
                handleGmsFailure();
                break;
            }
            case 10001: {
                DisasterLog.logDebug("onActivityResult requestCode:REQUEST_CODE_LOCATION_SETTING :" + resultCode);
                handleLocationSettingResult(resultCode);
                break;
            }
        }

    }

    @Override
    public void onAdvertisingIdResult(String fcmAdsId, Boolean gmsEnabled) {
        DisasterLog.logEnter();
        // An empty advertising ID takes the same path as a failed device-ID request, so the stored
        // disaster and location settings are turned off.
        if (!ValidationUtils.isNonEmpty(fcmAdsId)) {
            DisasterLog.logDebug("GetAdvertisingID Failed.");
            handleDeviceIdFailure();
            return;
        }
        // Stored as the seed input. requestDeviceId checks it with hasSeedInput, and
        // startGetDeviceIdService turns it into the SEED extra through deriveSeed.
        settingsPreferences.setSeedInput(fcmAdsId);
        phaseHandler.sendEmptyMessage(getNext(25));
    }

    @Override
    public void onAvailableResult(int result) {
        DisasterLog.logEnter();
        // Only result 2 is acted on; other values do nothing here.
        switch (result) {
            case 2: {
                DisasterLog.logDebug("CheckGmsAvailable canceled");
                handleGmsFailure();
                break;
            }
        }
        DisasterLog.logExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_new);

        setTopLayoutBackground(R.color.background_color_blue);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it under the same tag. Every flag is still false at this point, so the switches
        // start off until updateFragmentState runs.
        if (savedInstanceState == null) {
            showContentFragment();
        }

        ((SmcPushApplication) getApplication()).setCurrentLocationOffChanging(false);
        settingsPreferences = new AppSettings(getApplicationContext());
        deviceRegistrationStore = new DeviceRegistrar(getApplicationContext());
        alertSettingStore = new LoginPreferences(getApplicationContext());

        gmsController = new GmsPlayController(getApplicationContext(), this, this);

        // Each receiver gets a Handler bound to the current thread's looper and points back to
        // this activity. The receivers travel to the intent services as the receiver extra.
        deviceIdReceiver = new GetDeviceIdReceiver(new Handler());
        deviceIdReceiver.setListener(this);
        updateDeviceIdReceiver = new UpdateDeviceIdReceiver(new Handler());
        updateDeviceIdReceiver.setListener(this);
        sendSettingReceiver = new SendSettingReceiver(new Handler());
        sendSettingReceiver.setListener(this);
        // The controller uses balanced-power accuracy with user confirmation, and its results come
        // back through onLocationResult.
        locationController = new LocationController.Builder(getApplicationContext())
                .priority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .activity(this)
                .userConfirmation(true)
                .listener(this)
                .build();

        // フェーズマシン
        phaseHandler = new PhaseHandler(this);

        // This call must come last, because the init steps call into every helper created above.
        startInitSequence();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        settingsPreferences = null;
        deviceRegistrationStore = null;
        // Queued steps are dropped first so that none of them runs against the fields nulled
        // below.
        if (phaseHandler != null) {
            phaseHandler.resetPhase();
            phaseHandler = null;
        }
        if (gmsController != null) {
            gmsController = null;
        }
        if (locationController != null) {
            locationController.destroy();
            locationController = null;
        }
        // Detaching the listeners keeps results from services still running after destruction from
        // reaching this activity.
        if (deviceIdReceiver != null) {
            deviceIdReceiver.setListener(null);
            deviceIdReceiver = null;
        }
        if (updateDeviceIdReceiver != null) {
            updateDeviceIdReceiver.setListener(null);
            updateDeviceIdReceiver = null;
        }
        if (sendSettingReceiver != null) {
            sendSettingReceiver.setListener(null);
            sendSettingReceiver = null;
        }
    }

    @Override
    public final void onDialogCancel(int requestCode) {

    }

    @Override
    public void onDialogClick(int requestCode, int resultCode, Bundle args) {
        DisasterLog.logEnter();
        // Request code 8110 starts the settings-send step. The group of six codes ends the
        // sequence as an error through step 43. Code 8112 clears the handler and leaves the
        // screen.
        switch (requestCode) {
            case 8110: {
                startSendSettings();
                break;
            }
            case 8113:
            case 8114:
            case 8117:
            case 8118:
            case 11010:
            case 11011: {
                finishWithErrorSend();
                break;
            }
            case 8112: {
                handleBackPress();
                break;
            }
            default:
                break;
        }
        DisasterLog.logExit();
    }

    @Override
    public void onGetDeviceIdReceiveResult(int resultCode, Bundle args) {
        DisasterLog.logEnter();
        handleDeviceIdResult(resultCode, args);
        DisasterLog.logExit();
    }

    @Override
    public void onLocationResult(int resultCode, AddressInfo address) {
        handleLocationResult(resultCode, address);
    }

    @Override
    public void onMenuItemClick(int action, Bundle args) {
        // Each switch action first copies the new switch value into its flag and then starts that
        // switch's sequence. Actions 818 and 819 only open sub-screens.
        switch (action) {
            case 814:
                restoreTrafficAccidentState(args);
                sendTrafficAccidentSetting(args);
                break;

            case 815:
                restoreOtherPushState(args);
                startSendGeneralSetting(args);
                break;

            case 816:
                restoreDisasterState(args);
                startDisasterPhase(args);
                break;
            case 818:
                openSelectDisasterScreen();
                break;
            case 817:
                restoreLocationState(args);
                startLocationPhase(args);
                break;
            case 819:
                openSelectAreaScreen();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DisasterLog.logEnter();
        if (phaseHandler != null) {
            // Ties the step machine to the activity's foreground state. startInitSequence also
            // pauses the handler, and after onCreate the first resume comes from onResume.
            phaseHandler.pause();
        }
        DisasterLog.logExit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DisasterLog.logEnter();
        if (phaseHandler != null) {
            phaseHandler.resume();
        }
        DisasterLog.logExit();
    }

    @Override
    public void onSendSettingReceiveResult(int resultCode, Bundle args) {
        DisasterLog.logEnterMessage("" + phaseHandler.getCurrentPhase());
        // A service result carries no step number of its own, so the step last processed by the
        // handler decides which method interprets it.
        switch (phaseHandler.getCurrentPhase()) {
            case 30: {
                handleSendDisasterResult(resultCode, args);
                break;
            }
            case 31: {
                handleSendLocationResult(resultCode, args);
                break;
            }
            default: {
                DisasterLog.logError("Invalid Phase");
            }
        }
        DisasterLog.logExit();
    }

    @Override
    public void onUpdateDeviceIdReceiveResult(int resultCode, Bundle args) {
        DisasterLog.logEnter();
        handleUpdateDeviceIdResult(resultCode, args);
        DisasterLog.logExit();
    }

    /**
     * 次回の処理のためのフェーズ番号を取得
     *
     * @param actionCode 実行した処理のフェーズ番号
     * @return 次回の処理を行うためのフェーズ番号。該当する処理種別がない場合は-1
     */
    public int getNext(int actionCode) {

        // The result combines the running sequence type with the step just finished. For example,
        // with currentPhase 21 and actionCode 0 the answer is InitPhaseTable.of(0).nextPhase(),
        // the first init step. Types 54 and 50 share the server table.
        if (currentPhase == TRAFFIC_ACCIDENT_TO_FALSE_PHASE) {
            return TrafficAccidentPhaseTable.of(actionCode).nextPhase();
        } else if (currentPhase == OTHER_PUSH_TO_FALSE_PHASE) {
            return OtherPushPhaseTable.of(actionCode).nextPhase();
        } else if (currentPhase == DISASTER_SETTING_TO_FALSE_PHASE) {
            return DisasterPhaseTable.of(actionCode).nextPhase();
        } else if (currentPhase == LOCATION_SETTING_TO_FALSE_PHASE) {
            return LocationPhaseTable.of(actionCode).nextPhase();
        } else if (currentPhase == 21) {
            return InitPhaseTable.of(actionCode).nextPhase();
        } else if (currentPhase == 54 || currentPhase == 50) {
            return ServerPhaseTable.of(actionCode).nextPhase();
        } else if (currentPhase == 51) {
            return ForcedDisasterPhaseTable.of(actionCode).nextPhase();
        } else if (currentPhase == 52) {
            return ForcedLocationPhaseTable.of(actionCode).nextPhase();
        }
        // No known sequence is running, for example currentPhase is -1 after finishSequence, so
        // the caller ends up posting -1.
        return -1;
    }

    /**
     * 次回の処理をスキップしてその次のフェーズ番号を取得
     *
     * @param actionCode 実行した処理のフェーズ番号
     * @return 次回の処理をスキップしてその次のフェーズ番号。該当する処理種別がない場合は-1
     */
    public int getSkip(int actionCode) {

        // Uses the same dispatch as getNext, but each table's skipPhase gives the step after the
        // next one. Check steps use it when there is nothing to do.
        if (currentPhase == TRAFFIC_ACCIDENT_TO_FALSE_PHASE) {
            return TrafficAccidentPhaseTable.of(actionCode).skipPhase();
        } else if (currentPhase == OTHER_PUSH_TO_FALSE_PHASE) {
            return OtherPushPhaseTable.of(actionCode).skipPhase();
        } else if (currentPhase == DISASTER_SETTING_TO_FALSE_PHASE) {
            return DisasterPhaseTable.of(actionCode).skipPhase();
        } else if (currentPhase == LOCATION_SETTING_TO_FALSE_PHASE) {
            return LocationPhaseTable.of(actionCode).skipPhase();
        } else if (currentPhase == 21) {
            return InitPhaseTable.of(actionCode).skipPhase();
        } else if (currentPhase == 54 || currentPhase == 50) {
            return ServerPhaseTable.of(actionCode).skipPhase();
        } else if (currentPhase == 51) {
            return ForcedDisasterPhaseTable.of(actionCode).skipPhase();
        } else if (currentPhase == 52) {
            return ForcedLocationPhaseTable.of(actionCode).skipPhase();
        }
        return -1;
    }

    private void startInitSequence() {
        DisasterLog.logEnter();
        // The init sequence type. Its first step comes from InitPhaseTable with action 0.
        currentPhase = 21;
        phaseHandler.pause();
        phaseHandler.sendEmptyMessage(getNext(0));
        // The dialog is shown before the first step runs; finishSequence or one of the error steps
        // dismisses it.
        showServerProgress();
        DisasterLog.logExit();
    }

    /**
     * GooglePlayServicesの利用可否を確認する。
     * <p/>
     * 利用可能な場合は次のフェーズへ進み、ユーザーが解決できる場合はエラーダイアログを表示する。
     */
    private void checkGmsAvailable() {
        DisasterLog.logEnter();

        // For 0 the next step is posted. For 1 no step is posted here, so the chain continues only
        // from a later callback. Any other value jumps to the send-settings error step 6.
        int result = gmsController.isAvailableGooglePlayServices();

        DisasterLog.logDebug("isAvailableGooglePlayServices:" + result);
        if (result == 0) {
            phaseHandler.sendEmptyMessage(getNext(1));
        } else if (result == 1) {
            gmsController.showErrorDialog(gmsController.getResultCode());
        } else {
            DisasterLog.logDebug("failed isAvailableGooglePlayServices.");
            phaseHandler.sendEmptyMessage(6);
        }

        DisasterLog.logExit();
    }

    /**
     * 保存済みのデバイスIDが存在しない場合はデバイスID取得へ進み、存在する場合はスキップする。
     */
    private void checkDeviceIdPhase() {
        DisasterLog.logEnter();
        if (settingsPreferences.hasDeviceId() == false) {
            phaseHandler.sendEmptyMessage(getNext(2));
        } else {
            phaseHandler.sendEmptyMessage(getSkip(2));
        }
        DisasterLog.logExit();
    }

    /**
     * デバイスID取得リクエストを開始する。
     * <p/>
     * ネットワークに接続されていない場合、シードが存在しない場合は取得せずにエラーのフェーズへ進む。
     */
    private void requestDeviceId() {
        DisasterLog.logEnter();
        if (!ValidationUtils.isNetworkConnected(getApplicationContext())) {
            DisasterLog.logDebug("Network Disconnected.");
            // During init a missing network only skips device-ID retrieval through getSkip(3). In
            // every other sequence it ends with the network error dialog, step 22.
            if (currentPhase == 21) {
                phaseHandler.sendEmptyMessage(getSkip(3));
            } else {
                phaseHandler.sendEmptyMessage(22);
            }
        } else {
            if (settingsPreferences.hasSeedInput() == false) {
                phaseHandler.sendEmptyMessage(6);
            } else {
                // The notified token is copied in when none is stored, so startGetDeviceIdService
                // can attach it and mark the registration.
                if (!settingsPreferences.hasSystemToken()) {
                    settingsPreferences.setSystemToken(settingsPreferences.getNotifiedSystemToken());
                }
                DisasterLog.logDebug("Start get Device ID.");
                startGetDeviceIdService();
            }
        }
        DisasterLog.logExit();
    }

    /**
     * 広告IDの取得を開始する。
     */
    private void startAdvertisingIdLookup() {
        DisasterLog.logEnter();

        // The result arrives in onAdvertisingIdResult, which continues with getNext(25) or takes
        // the device-ID failure path.
        gmsController.startGetAdvertisingId(getApplicationContext());

        DisasterLog.logExit();
    }

    /**
     * Sends the stored system token to the update service. handleUpdateDeviceIdResult records the
     * outcome and then moves on with getNext(42) either way.
     */
    private void startUpdateDeviceId() {
        DisasterLog.logEnter();

        String notifiedSystemToken = settingsPreferences.getSystemToken();

        Intent intent = new Intent(getApplicationContext(), UpdateDeviceIDIntentService.class);
        intent.putExtra("receiver", updateDeviceIdReceiver);
        intent.putExtra("TOKEN", notifiedSystemToken);
        startService(intent);

        DisasterLog.logExit();
    }

    private void startGetDeviceIdService() {
        DisasterLog.logEnter();

        // Reset first, so that a request without a token never marks the device as registered
        // because of an earlier run.
        deviceIdRegistered = false;

        Intent intent = new Intent(getApplicationContext(), GetDeviceIDIntentService.class);
        intent.putExtra("receiver", deviceIdReceiver);
        String generatedSeed = settingsPreferences.deriveSeed();
        intent.putExtra("SEED", generatedSeed);

        String notifiedSystemToken = settingsPreferences.getSystemToken();
        // Only a non-empty token is sent, and its presence is what later sets the registered flag
        // in handleDeviceIdReceived.
        if (ValidationUtils.isNonEmpty(notifiedSystemToken)) {
            intent.putExtra("TOKEN", notifiedSystemToken);
            deviceIdRegistered = true;
        }

        startService(intent);

        DisasterLog.logExit();
    }

    /**
     * 設定送信のフェーズを開始する。
     */
    private void startSendSettings() {
        phaseHandler.sendEmptyMessage(5);
    }

    /**
     * 交通事故通知設定の変更処理を開始する。
     *
     * @param args プッシュ通知設定変更フラグ
     */
    private void sendTrafficAccidentSetting(Bundle args) {

        // Set before the network check so that the network error step 22 knows which flag to flip
        // back.
        currentPhase = TRAFFIC_ACCIDENT_TO_FALSE_PHASE;
        if (!ValidationUtils.isNetworkConnected(getApplicationContext())) {
            DisasterLog.logDebug("Network Disconnected.");
            phaseHandler.sendEmptyMessage(22);
        } else {
            pendingSettingValue = args.getBoolean("param_TrafficAccident");
            // Turning the switch on goes through the full chain from getNext(0). Turning it off
            // shows the progress dialog and jumps straight to getSkip(0).
            if (pendingSettingValue) {
                phaseHandler.sendEmptyMessage(getNext(0));
            } else {
                showServerProgress();
                phaseHandler.sendEmptyMessage(getSkip(0));
            }
        }
    }

    /**
     * その他のプッシュ通知設定の変更処理を開始する。
     *
     * @param args プッシュ通知設定変更フラグ
     */
    private void startSendGeneralSetting(Bundle args) {

        currentPhase = OTHER_PUSH_TO_FALSE_PHASE;
        if (!ValidationUtils.isNetworkConnected(getApplicationContext())) {
            DisasterLog.logDebug("Network Disconnected.");
            phaseHandler.sendEmptyMessage(22);
        } else {
            // This takes the same path as the traffic-accident switch. Its key spelling matches
            // the one showContentFragment passes to the fragment.
            pendingSettingValue = args.getBoolean("param_push_setting_genaral");
            if (pendingSettingValue) {
                phaseHandler.sendEmptyMessage(getNext(0));
            } else {
                showServerProgress();
                phaseHandler.sendEmptyMessage(getSkip(0));
            }
        }
    }

    private void startDisasterPhase(Bundle args) {

        currentPhase = DISASTER_SETTING_TO_FALSE_PHASE;
        if (!ValidationUtils.isNetworkConnected(getApplicationContext())) {
            DisasterLog.logDebug("Network Disconnected.");
            phaseHandler.sendEmptyMessage(22);
        } else {
            // Reads again the value restoreDisasterState already stored. Unlike the push switches,
            // no progress dialog is shown before skipping.
            disasterSetting = args.getBoolean("param_disaster");
            if (disasterSetting) {
                phaseHandler.sendEmptyMessage(getNext(0));
            } else {
                phaseHandler.sendEmptyMessage(getSkip(0));
            }
        }
    }

    private void openSelectDisasterScreen() {

        // The disaster selection screen needs a device ID; without one the same unable dialog as
        // in openSelectAreaScreen is shown.
        if (!settingsPreferences.hasDeviceId()) {
            CommonDialogFragment errorDialogFragment = new CommonDialogFragment();
            errorDialogFragment.setDialogType(DialogType.SETTINGS_PUSH_ERROR_DISASTER_SETTING_UNABLE);
            showDialog(errorDialogFragment);
        } else {
            Intent intent = new Intent(this.getApplicationContext(), SettingsSelectDisasterActivity.class);
            startActivity(intent);
        }
    }

    private void startLocationPhase(Bundle args) {

        currentPhase = LOCATION_SETTING_TO_FALSE_PHASE;
        if (!ValidationUtils.isNetworkConnected(getApplicationContext())) {
            DisasterLog.logDebug("Network Disconnected.");
            phaseHandler.sendEmptyMessage(22);
        } else {
            locationSetting = args.getBoolean("param_location");
            if (locationSetting) {
                phaseHandler.sendEmptyMessage(getNext(0));
            } else {
                phaseHandler.sendEmptyMessage(getSkip(0));
                // Turning location off sets the application-wide switch-off marker; finishSequence
                // and onCreate clear it again.
                SmcPushApplication application = (SmcPushApplication) getApplication();
                application.setCurrentLocationOffChanging(true);
            }
        }
    }

    private void openSelectAreaScreen() {
        if (!settingsPreferences.hasDeviceId()) {
            CommonDialogFragment errorDialogFragment = new CommonDialogFragment();
            errorDialogFragment.setDialogType(DialogType.SETTINGS_PUSH_ERROR_DISASTER_SETTING_UNABLE);
            showDialog(errorDialogFragment);
        } else {
            // 地域選択へ遷移
            Intent intent = new Intent(this.getApplicationContext(), SettingsSelectAreaActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 位置情報の取得処理を開始する。
     * <p/>
     * ネットワークに接続されていない場合は取得せずに次のフェーズへ進む。
     */
    private void startLocationUpdates() {
        DisasterLog.logEnterMessage("phase type=" + currentPhase);
        showServerProgress();

        // With a network the fused location API starts, and its result comes back through
        // onLocationResult.
        if (ValidationUtils.isNetworkConnected(getApplicationContext())) {
            locationController.startLocationUpdatesFusedApi();
        } else {
            // In recovery types 54, 50 and 52 a missing network skips location sending. In a
            // sequence the user started, it fails with step 7.
            if (currentPhase == 54 || currentPhase == 50 || currentPhase == 52) {
                phaseHandler.sendEmptyMessage(getSkip(9));
            } else {
                phaseHandler.sendEmptyMessage(7);
            }
        }
    }

    private void sendCurrentLocation(Bundle args) {
        DisasterLog.logEnterMessage("phase type=" + currentPhase);
        DisasterLog.logDebug("CurrentLocation: " + locationSetting);
        dismissLocationProgress();
        showServerProgress();
        // args is the message's data bundle. It holds the AddressInfo that handleLocationResult
        // attached, or is empty when the step came from a table.
        startSendLocationService(args);
        DisasterLog.logExit();
    }

    /**
     * 位置情報取得中の進捗ダイアログを閉じる。
     */
    private void dismissLocationProgress() {
        if (locationProgressDialog != null) {
            locationProgressDialog.dismiss();
            DisasterLog.logDebug("dismiss COMMON_PROGRESS_GET_LOCATION");
            locationProgressDialog = null;
        }
    }

    private void startSendLocationService(Bundle args) {
        DisasterLog.logEnter();
        Intent intent = new Intent(getApplicationContext(),
                SendCurrentLocationIntentService.class);
        intent.putExtra("receiver", sendSettingReceiver);
        // SEND_INFO is 1 when location sending is on and 0 otherwise. Coordinates are attached
        // only when it is on.
        intent.putExtra("SEND_INFO", locationSetting ? 1 : 0);
        if (locationSetting) {
            AddressInfo address = (AddressInfo) args.getSerializable(PARAM_ADDRESS);
            if (address != null) {
                intent.putExtra("LATITUDE", address.getLatitude());
                intent.putExtra("LONGITUDE", address.getLongitude());
            } else {
                intent.putExtra("LATITUDE", settingsPreferences.getLastLatitude());
                intent.putExtra("LONGITUDE", settingsPreferences.getLastLongitude());
            }
        }
        startService(intent);
        DisasterLog.logExit();
    }

    /**
     * 災害通知設定の送信処理を実施する。
     *
     * @param args プッシュ通知設定変更フラグ
     */
    private void sendDisasterSetting(Bundle args) {
        DisasterLog.logEnterMessage("phase type=" + currentPhase);
        DisasterLog.logDebug("DisasterSetting: " + disasterSetting);
        showServerProgress();
        // Only the disaster sequence and recovery types 54, 50 and 51 start the service; any other
        // type posts nothing from here.
        if (currentPhase == DISASTER_SETTING_TO_FALSE_PHASE || currentPhase == 54 || currentPhase == 50 || currentPhase == 51) {
            startSendDisasterService();
        }
        DisasterLog.logExit();
    }

    private void startSendDisasterService() {
        DisasterLog.logEnter();

        Intent intent = new Intent(getApplicationContext(), SendDisasterSettingIntentService.class);
        intent.putExtra("receiver", sendSettingReceiver);
        // ENABLE carries the requested disaster state, and handleSendDisasterResult stores it
        // locally only after a 200 response.
        intent.putExtra("ENABLE", disasterSetting);

        startService(intent);

        DisasterLog.logExit();
    }

    /**
     * 交通事故通知設定またはその他のプッシュ通知設定をアプリケーションに保存し、
     * 終了のフェーズへ進む。
     */
    private void sendSettings(Bundle args) {
        DisasterLog.logEnterMessage("phase type=" + currentPhase);
        showServerProgress();

        // The traffic-accident and other-push values are only stored in the application object; no
        // service is called for them here. Step 8 then ends the sequence without error.
        if (currentPhase == TRAFFIC_ACCIDENT_TO_FALSE_PHASE) {
            getPushApplication().setTrafficAccidentSettings(pendingSettingValue);
            DisasterLog.logDebug("Send Traffic Accident Setting success! :" + pendingSettingValue);
            phaseHandler.sendEmptyMessage(8);
        } else if (currentPhase == OTHER_PUSH_TO_FALSE_PHASE) {
            getPushApplication().setOtherPushSettings(pendingSettingValue);
            DisasterLog.logDebug("Send Other Push Setting success! :" + pendingSettingValue);
            phaseHandler.sendEmptyMessage(8);
        }
        DisasterLog.logExit();
    }

    /**
     * 交通事故通知が有効で、システムIDが保存されていない場合はシステムID取得へ進む。
     * <p/>
     * それ以外の場合はスキップする。
     */
    private void checkSysIdPhase() {
        DisasterLog.logEnter();

        // System-ID retrieval is needed only while traffic-accident push is on and no system ID is
        // stored. Every other case skips it.
        if (trafficAccidentSetting) {
            if (!alertSettingStore.hasSysId()) {
                phaseHandler.sendEmptyMessage(getNext(10));
            } else {
                phaseHandler.sendEmptyMessage(getSkip(10));
            }
        } else {
            phaseHandler.sendEmptyMessage(getSkip(10));
        }

        DisasterLog.logExit();
    }

    /**
     * ログイン情報がある場合はシステムIDの取得を進め、ない場合は未ログインの警告を表示する。
     */
    private void getSysIdPhase() {
        DisasterLog.logEnter();

        // isLocationReady serves as the login check here; false leads to the not-logged-in warning
        // at step 12.
        if (settingsPreferences.isLocationReady()) {
            DisasterLog.logDebug("next get sysId");
            phaseHandler.sendEmptyMessage(getNext(11));
        } else {
            DisasterLog.logDebug("Not contain login information");
            phaseHandler.sendEmptyMessage(12);
        }

        DisasterLog.logExit();
    }

    /**
     * 端末に保存されたシステムトークンの有無により、次の処理を決定する。
     * <p/>
     * 通知済みのシステムトークンがある場合は、それをシステムトークンとして保存する。
     */
    private void checkSystemToken() {
        DisasterLog.logEnter();

        // A notified token replaces any stored system token before the check below.
        if (settingsPreferences.hasNotifiedSystemToken()) {
            settingsPreferences.setSystemToken(settingsPreferences.getNotifiedSystemToken());
        }

        // System Tokenがないとき
        if (!settingsPreferences.hasSystemToken()) {
            DisasterLog.logDebug("System Token(Lib) not found.");
            phaseHandler.sendEmptyMessage(getSkip(4));
        } else {
            phaseHandler.sendEmptyMessage(getNext(4));
        }

        DisasterLog.logExit();
    }

    /**
     * デバイスIDが登録済みの場合は登録処理をスキップし、未登録の場合は登録へ進む。
     */
    private void checkRegisteredDeviceId() {
        DisasterLog.logEnter();
        if (!deviceRegistrationStore.isRegistered()) {
            phaseHandler.sendEmptyMessage(getNext(41));
        } else {
            phaseHandler.sendEmptyMessage(getSkip(41));
        }
        DisasterLog.logExit();
    }

    private void handleDeviceIdResult(int resultCode, Bundle args) {
        DisasterLog.logEnter();

        int statusCode = args.getInt(ApiConstants.KEY_RESULT);
        // Success needs both service result code 0 and HTTP status 200 in the bundle; any other
        // combination takes the failure path.
        if (resultCode != 0 || statusCode != 200) {
            handleDeviceIdFailure();
        } else {
            handleDeviceIdReceived(args);
        }
    }

    private void handleDeviceIdFailure() {
        DisasterLog.logEnterMessage("phase type=" + currentPhase);
        DisasterLog.logDebug("get DeviceID failed.");

        // In init and the recovery types the in-memory disaster and location flags are cleared as
        // well.
        if (currentPhase == 21 || currentPhase == 54 || currentPhase == 50 || currentPhase == 52 || currentPhase == 51) {
            disasterSetting = false;
            locationSetting = false;
        }

        // The stored disaster and location preferences are turned off whatever the sequence type
        // is.
        if (settingsPreferences.isDisasterPushEnabled()) {
            settingsPreferences.setDisasterPush(false);
        }

        if (settingsPreferences.isUseCurrentLocation()) {
            settingsPreferences.setUseCurrentLocation(false);
            settingsPreferences.setBackgroundLocationEnabled(false);
        }

        // Recovery types 50, 51 and 52 end with the disaster-unable dialog, step 28. Other types
        // end normally with step 8, so updateFragmentState shows the flags as they now stand.
        if (currentPhase == 50 || currentPhase == 52 || currentPhase == 51) {
            phaseHandler.sendEmptyMessage(28);
        } else {
            phaseHandler.sendEmptyMessage(8);
        }
        DisasterLog.logExit();
    }

    private void handleDeviceIdReceived(Bundle args) {
        DisasterLog.logEnterMessage("phase type=" + currentPhase);
        String deviceId = args.getString("DEVICE_ID");
        settingsPreferences.setDeviceId(deviceId);

        if (deviceIdRegistered) {
            DisasterLog.logDebug("get DeviceID. Register device Id");
            deviceRegistrationStore.setRegistered(true);
        }

        // Drops any device-ID request step still queued, so the ID is not fetched a second time.
        phaseHandler.removeMessages(3);
        // After a new ID during init, disaster and location are reset both in memory and in
        // preferences, and the sequence ends.
        if (currentPhase == 21) {
            disasterSetting = false;
            locationSetting = false;
            if (settingsPreferences.isDisasterPushEnabled()) {
                settingsPreferences.setDisasterPush(false);
            }
            if (settingsPreferences.isUseCurrentLocation()) {
                settingsPreferences.setUseCurrentLocation(false);
                settingsPreferences.setBackgroundLocationEnabled(false);
            }
            phaseHandler.sendEmptyMessage(8);
        } else {
            // In recovery type 51 only location is reset before the chain continues with
            // getNext(3).
            if (currentPhase == 51) {
                locationSetting = false;
                if (settingsPreferences.isUseCurrentLocation()) {
                    settingsPreferences.setUseCurrentLocation(false);
                    settingsPreferences.setBackgroundLocationEnabled(false);
                }
            }

            phaseHandler.sendEmptyMessage(getNext(3));
        }
        DisasterLog.logExit();
    }

    private void handleUpdateDeviceIdResult(int resultCode, Bundle args) {
        DisasterLog.logEnter();

        int resposeCode = args.getInt(ApiConstants.KEY_RESULT);
        DisasterLog.logDebug("UpdateDeviceId result code:" + resultCode);
        DisasterLog.logDebug("UpdateDeviceId response code:" + resposeCode);
        // A failed registration does not stop the chain; it only clears the registered flag, so a
        // later checkRegisteredDeviceId takes the register path again.
        if (resultCode != 0 || resposeCode != 200) {
            deviceRegistrationStore.setRegistered(false);
        } else {
            deviceRegistrationStore.setRegistered(true);
        }

        phaseHandler.sendEmptyMessage(getNext(42));
        DisasterLog.logExit();
    }

    private void handleSendLocationResult(int resultCode, Bundle args) {
        DisasterLog.logEnterMessage("phase type=" + currentPhase);
        // A failed service call ends a sequence the user started with the server error, step 26.
        // In recovery types 54, 50 and 52, location is forced off and the chain continues.
        if (resultCode != 0) {
            DisasterLog.logDebug("SendCurrentLocation Failed, Result=" + resultCode);
            if (currentPhase != 54 && currentPhase != 50 && currentPhase != 52) {
                phaseHandler.sendEmptyMessage(26);
            } else {
                revertLocationSetting();
            }
            return;
        }

        int statusCode = -1;
        if (args != null) {
            statusCode = args.getInt(ApiConstants.KEY_RESULT, -1);
        }
        DisasterLog.logDebug("SendCurrentLocation Response=" + statusCode);

        int nextAction;
        // Status 402 is accepted like 200. Example: status 401 with locationSetting true drops the
        // device ID and switches to recovery type 50. It then reloads disasterSetting from
        // preferences and restarts at getNext(0), which now reads the server table. A 401 during a
        // recovery type does not restart; it forces location off instead.
        if (statusCode != 200 && statusCode != 402) {
            if (currentPhase == 54 || currentPhase == 50 || currentPhase == 52) {
                revertLocationSetting();
                return;
            }
            if (statusCode != 401) {
                phaseHandler.sendEmptyMessage(26);
                return;
            }
            // 認証エラー時はデバイスIDを破棄して再取得する
            nextAction = 0;
            deviceRegistrationStore.setRegistered(false);
            settingsPreferences.clearDeviceId();
            if (locationSetting) {
                currentPhase = 50;
            } else {
                currentPhase = 51;
            }
            disasterSetting = settingsPreferences.isDisasterPushEnabled();
        } else {
            // On success the coordinates the service returned are saved only when location is on,
            // and both location preferences take the switch value.
            if (locationSetting) {
                DisasterLog.logDebug("Save Location Data.");
                settingsPreferences.saveLocation(args.getDouble("LATITUDE"), args.getDouble("LONGITUDE"));
            }
            DisasterLog.logDebug("Save use current Location :" + locationSetting);
            settingsPreferences.setUseCurrentLocation(locationSetting);
            DisasterLog.logDebug("Set use Location Schedule :" + locationSetting);
            settingsPreferences.setBackgroundLocationEnabled(locationSetting);
            nextAction = 31;
        }
        // nextAction 31 continues after the location send. nextAction 0 restarts from the first
        // step of the newly chosen recovery table.
        phaseHandler.sendEmptyMessage(getNext(nextAction));
    }

    private void handleSendDisasterResult(int resultCode, Bundle args) {
        DisasterLog.logEnterMessage("phase type=" + currentPhase);
        if (resultCode != 0) {
            DisasterLog.logDebug("SendDisasterSetting Failed, Result=" + resultCode);
            // Works like the location result handling, but recovery types 54, 50 and 51 apply
            // here, and only status 200 counts as success.
            if (currentPhase != 54 && currentPhase != 50 && currentPhase != 51) {
                phaseHandler.sendEmptyMessage(26);
            } else {
                revertDisasterSetting();
            }
            return;
        }

        int statusCode = -1;
        if (args != null) {
            statusCode = args.getInt(ApiConstants.KEY_RESULT, -1);
        }
        DisasterLog.logDebug("SendDisasterSetting Response=" + statusCode);

        int nextAction;
        if (statusCode == 200) {
            DisasterLog.logDebug("Save local disaster setting :" + disasterSetting);
            settingsPreferences.setDisasterPush(disasterSetting);
            nextAction = 30;
        } else {
            if (currentPhase == 54 || currentPhase == 50 || currentPhase == 51) {
                revertDisasterSetting();
                return;
            }
            if (statusCode != 401) {
                phaseHandler.sendEmptyMessage(26);
                return;
            }
            // 認証エラー時はデバイスIDを破棄して再取得する
            nextAction = 0;
            deviceRegistrationStore.setRegistered(false);
            settingsPreferences.clearDeviceId();
            // Example: a 401 while turning disaster off sets recovery type 52. locationSetting is
            // reloaded from preferences, and the chain restarts at getNext(0) in the
            // forced-location table.
            if (disasterSetting) {
                currentPhase = 50;
            } else {
                currentPhase = 52;
            }
            locationSetting = settingsPreferences.isUseCurrentLocation();
        }
        phaseHandler.sendEmptyMessage(getNext(nextAction));
    }

    private void showServerProgress() {
        if (serverProgressDialog == null) {
            serverProgressDialog = new CommonDialogFragment();
            serverProgressDialog.setDialogType(DialogType.COMMON_PROGRESS_SERVER_SETTING);
            DisasterLog.logDebug("show COMMON_PROGRESS_SERVER_SETTING");
            showDialog(serverProgressDialog);
        }
    }

    private void dismissServerProgress() {
        if (serverProgressDialog != null) {
            serverProgressDialog.dismiss();
            DisasterLog.logDebug("dismiss COMMON_PROGRESS_SERVER_SETTING");
            serverProgressDialog = null;
        }
    }

    private void handleGmsFailure() {
        // Flips back whichever switch started the current sequence, then ends through step 8, so
        // updateFragmentState shows the restored value. Example: turning disaster on sets
        // disasterSetting true, and a failure here makes it false again.
        DisasterLog.logDebug("CheckGmsAvailable failed. Finish sequence.");
        if (currentPhase == TRAFFIC_ACCIDENT_TO_FALSE_PHASE) {
            trafficAccidentSetting = !trafficAccidentSetting;
        } else if (currentPhase == OTHER_PUSH_TO_FALSE_PHASE) {
            otherPushSetting = !otherPushSetting;
        } else if (currentPhase == DISASTER_SETTING_TO_FALSE_PHASE) {
            disasterSetting = !disasterSetting;
        } else if (currentPhase == LOCATION_SETTING_TO_FALSE_PHASE) {
            locationSetting = !locationSetting;
        }
        phaseHandler.sendEmptyMessage(8);
    }

    private void handleLocationSettingResult(int resultCode) {
        // Declining the location-settings prompt takes the same path as unavailable location, step
        // 7.
        if (resultCode == RESULT_OK) {
            DisasterLog.logDebug("onLocationSettingResult RESULT_OK.");
            phaseHandler.sendEmptyMessage(9);
        } else {
            DisasterLog.logDebug("onLocationSettingResult Not Use.");
            phaseHandler.sendEmptyMessage(7);
        }
    }

    private void handleLocationResult(int resultCode, AddressInfo address) {
        DisasterLog.logDebug("位置情報取得結果:" + resultCode);
        // For -1, recovery types 54, 50 and 52 carry on without a location, while a sequence the
        // user started fails with step 7. For 0 the address goes on to the send step. Other codes
        // post nothing.
        switch (resultCode) {
            case -1: {
                if (currentPhase == 54 || currentPhase == 50 || currentPhase == 52) {
                    phaseHandler.sendEmptyMessage(getNext(9));
                } else {
                    phaseHandler.sendEmptyMessage(7);
                }
                break;
            }
            case 0: {
                // 位置情報が取れた場合は送信へ
                Message message = phaseHandler.obtainMessage(getNext(9));
                Bundle data = new Bundle();
                data.putSerializable(PARAM_ADDRESS, address);
                message.setData(data);
                phaseHandler.sendMessage(message);
                break;
            }
        }
    }

    private void checkUseCurrentLocation() {
        DisasterLog.logEnter();
        DisasterLog.logDebug("CurrentLocation :" + locationSetting);

        if (locationSetting) {
            phaseHandler.sendEmptyMessage(getNext(40));
        } else {
            phaseHandler.sendEmptyMessage(getSkip(40));
        }

        DisasterLog.logExit();
    }

    private void checkDisasterSettingPhase() {
        DisasterLog.logEnter();

        DisasterLog.logDebug("DisasterSetting :" + disasterSetting);
        if (disasterSetting) {
            phaseHandler.sendEmptyMessage(getNext(39));
        } else {
            phaseHandler.sendEmptyMessage(getSkip(39));
        }

        DisasterLog.logExit();
    }

    /**
     * Step 53 only shows the disaster-lost dialog; unlike showDisasterLostPhase it changes no
     * flag.
     */
    private void resetSettings() {
        DisasterLog.logEnter();

        showDisasterLostError();

        DisasterLog.logExit();
    }

    private void showInitError() {
        CommonDialogFragment errorDialogFragment = new CommonDialogFragment();
        errorDialogFragment.setDialogType(DialogType.SETTINGS_PUSH_ERROR_GET_SETTINGS);
        showDialog(errorDialogFragment);
    }

    private void showLocationFailedError() {
        CommonDialogFragment errorDialogFragment = new CommonDialogFragment();
        errorDialogFragment.setDialogType(DialogType.COMMON_ERROR_GET_LOCATION_FAILED);
        showDialog(errorDialogFragment);
    }

    private void showDisasterLostError() {
        CommonDialogFragment errorDialogFragment = new CommonDialogFragment();
        errorDialogFragment.setDialogType(DialogType.SETTINGS_PUSH_ERROR_DISASTER_SETTING_LOST);
        showDialog(errorDialogFragment);
    }

    private void showDisasterUnableError() {
        CommonDialogFragment errorDialogFragment = new CommonDialogFragment();
        errorDialogFragment.setDialogType(DialogType.SETTINGS_PUSH_ERROR_DISASTER_SETTING_UNABLE);
        showDialog(errorDialogFragment);
    }

    private void showNotLoginError() {
        CommonDialogFragment errorDialogFragment = new CommonDialogFragment();
        errorDialogFragment.setDialogType(DialogType.SETTINGS_PUSH_WARNING_NOT_LOGIN);
        showDialog(errorDialogFragment);
    }

    private void showNetworkDisconnectedError() {
        // Flips back the switch that the network check refused. Unlike handleGmsFailure, this
        // method posts no step itself.
        if (currentPhase == TRAFFIC_ACCIDENT_TO_FALSE_PHASE) {
            trafficAccidentSetting = !trafficAccidentSetting;
        } else if (currentPhase == OTHER_PUSH_TO_FALSE_PHASE) {
            otherPushSetting = !otherPushSetting;
        } else if (currentPhase == DISASTER_SETTING_TO_FALSE_PHASE) {
            disasterSetting = !disasterSetting;
        } else if (currentPhase == LOCATION_SETTING_TO_FALSE_PHASE) {
            locationSetting = !locationSetting;
        }
        CommonDialogFragment errorDialogFragment = new CommonDialogFragment();
        errorDialogFragment.setDialogType(DialogType.SETTINGS_PUSH_ERROR_NETWORK_DISCONNECTED);
        showDialog(errorDialogFragment);
    }

    private void showServerPushSettingError() {
        CommonDialogFragment errorDialogFragment = new CommonDialogFragment();
        errorDialogFragment.setDialogType(DialogType.COMMON_ERROR_SERVER_PUSH_SETTING);
        showDialog(errorDialogFragment);
    }

    private void showSendSettingsError() {
        DisasterLog.logEnter();

        // The progress dialog is dismissed before the error dialog opens. Any of the four switch
        // flags can be flipped back here.
        dismissServerProgress();
        showServerPushSettingError();

        if (currentPhase == TRAFFIC_ACCIDENT_TO_FALSE_PHASE) {
            trafficAccidentSetting = !trafficAccidentSetting;
        } else if (currentPhase == OTHER_PUSH_TO_FALSE_PHASE) {
            otherPushSetting = !otherPushSetting;
        } else if (currentPhase == DISASTER_SETTING_TO_FALSE_PHASE) {
            disasterSetting = !disasterSetting;
        } else if (currentPhase == LOCATION_SETTING_TO_FALSE_PHASE) {
            locationSetting = !locationSetting;
        }
        DisasterLog.logExit();
    }

    private void showLocationUnavailableStep() {
        DisasterLog.logEnter();

        dismissLocationProgress();
        showLocationFailedError();
        // locationSetting is flipped whatever currentPhase is.
        locationSetting = !locationSetting;

        DisasterLog.logExit();
    }

    private void showNotLoginWarning() {
        DisasterLog.logEnter();

        showNotLoginError();

        DisasterLog.logExit();
    }

    private void showContentFragment() {
        Fragment fragment = new PushSettingsFragment();

        Bundle args = new Bundle();
        // These keys are the ones the restore methods read back in onMenuItemClick, so the
        // fragment and the activity use one set of names.
        args.putBoolean("param_TrafficAccident", trafficAccidentSetting);
        args.putBoolean("param_push_setting_genaral", otherPushSetting);
        args.putBoolean("param_disaster", disasterSetting);
        args.putBoolean("param_location", locationSetting);
        fragment.setArguments(args);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Tag 812 is the one updateFragmentState looks up through findFragmentByTag.
        fragmentTransaction.replace(R.id.contents_container, fragment,
                String.valueOf(812));
        fragmentTransaction.commit();
    }

    private void handleBackPress() {
        DisasterLog.logEnter();
        if (phaseHandler != null) {
            // Queued steps are dropped before leaving, so none runs on the way out.
            phaseHandler.resetPhase();
        }
        super.onBackPressed();
        DisasterLog.logExit();
    }

    private void finishWithErrorSend() {
        phaseHandler.sendEmptyMessage(43);
    }

    /**
     * 設定処理のシーケンスを終了し、画面の設定表示を更新する。
     * <p/>
     * エラーでなく、有効にした通知設定がある場合は端末の通知設定画面への誘導ダイアログを表示する。
     */
    private void finishSequence(boolean isError) {
        DisasterLog.logEnter();

        // Every finished sequence, with or without error, turns current-location sending on in
        // preferences if it was off.
        if (!settingsPreferences.isSendCurrentLocationEnabled()) {
            settingsPreferences.enableSendCurrentLocation();
        }
        // 位置情報送信状態変更チェック用のステートをOFF
        if (((SmcPushApplication) getApplication()).isCurrentLocationOffChanging()) {
            ((SmcPushApplication) getApplication()).setCurrentLocationOffChanging(false);
        }

        if (phaseHandler != null) {
            phaseHandler.resetPhase();
        }

        // The sequence type is saved before it is cleared, so the dialog choice below still knows
        // which switch started the sequence. Clearing it makes later getNext calls return -1.
        int tmpCurrentPhase = currentPhase;
        currentPhase = -1;
        updateFragmentState();
        ValidationUtils.resetClickTime();

        dismissServerProgress();
        boolean show = false;
        // Only the traffic-accident, disaster and other-push sequences can lead to the
        // notification-settings prompt. Example: turning other push on and finishing without error
        // shows it; turning it off, or finishing with isError true, does not.
        switch (tmpCurrentPhase) {
            case TRAFFIC_ACCIDENT_TO_FALSE_PHASE:
                show = trafficAccidentSetting;
                break;
            case DISASTER_SETTING_TO_FALSE_PHASE:
                show = disasterSetting;
                break;
            case OTHER_PUSH_TO_FALSE_PHASE:
                show = otherPushSetting;
                break;
        }
        if (!isError && show) {
            showNotificationSettingsDialog();
        }
        DisasterLog.logExit();
    }

    private void sendInitNextPhase() {
        // Posts the next init step, then refreshes the switches with the values the earlier init
        // steps loaded.
        phaseHandler.sendEmptyMessage(getNext(17));
        updateFragmentState();
    }

    private void updateFragmentState() {
        // The cast needs the fragment under tag 812 to be a PushSettingsFragment. When no fragment
        // is found, nothing is updated.
        PushSettingsFragment fragment = (PushSettingsFragment) findFragmentByTag(812);
        if (fragment != null) {
            fragment.setTrafficAccidentChecked(trafficAccidentSetting);
            fragment.setGeneralPushChecked(otherPushSetting);
            fragment.setDisasterChecked(disasterSetting);
            fragment.setLocationChecked(locationSetting);
        }
    }

    private void showNotificationSettingsDialog() {
        showDialogInResumedStatus(AlertDialogFragment.newInstanceWithConfig(DialogType.SETTINGS_ALL_PUSH_SETTING, false, new AlertDialogFragment.Callback() {
            @Override
            public void onClickPositive() {
                // NOTE: 端末の通知設定画面に遷移
                Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                // app_package and app_uid are the extras older platform versions read for this
                // screen, while android.provider.extra.APP_PACKAGE is the one newer versions read.
                intent.putExtra("app_package", getApplicationContext().getPackageName());
                intent.putExtra("app_uid", getApplicationContext().getApplicationInfo().uid);
                intent.putExtra("android.provider.extra.APP_PACKAGE", getApplicationContext().getPackageName());
                startActivity(intent);
            }
        }));
    }

    protected BaseWebFragment findFragmentByTag(int tag) {
        return (BaseWebFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(tag));
    }

    protected SmcPushApplication getPushApplication() {
        return (SmcPushApplication) getApplication();
    }

    /**
     * Used in recovery sequences when the disaster send fails. Disaster is forced off in memory
     * and in preferences, and the chain continues after step 30 without an error dialog.
     */
    private void revertDisasterSetting() {
        disasterSetting = false;
        settingsPreferences.setDisasterPush(false);
        phaseHandler.sendEmptyMessage(getNext(30));
    }

    /**
     * Does the same for location: the preferences and the flag go off, and the chain continues
     * after step 31.
     */
    private void revertLocationSetting() {
        if (settingsPreferences.isUseCurrentLocation()) {
            settingsPreferences.setUseCurrentLocation(false);
            settingsPreferences.setBackgroundLocationEnabled(false);
        }
        locationSetting = false;
        phaseHandler.sendEmptyMessage(getNext(31));
    }

    private void restoreTrafficAccidentState(Bundle args) {
        // Each restore method copies the switch value from the menu arguments before a sequence
        // starts, so a later error step can flip exactly that flag back.
        trafficAccidentSetting = args.getBoolean("param_TrafficAccident");
    }

    private void restoreOtherPushState(Bundle args) {
        otherPushSetting = args.getBoolean("param_push_setting_genaral");
    }

    private void restoreDisasterState(Bundle args) {
        disasterSetting = args.getBoolean("param_disaster");
    }

    private void restoreLocationState(Bundle args) {
        locationSetting = args.getBoolean("param_location");
    }

    private void loadTrafficAccidentSetting() {
        DisasterLog.logEnter();

        // Without a network, init jumps to the init error dialog, step 16. Otherwise the value is
        // read from the application object.
        if (!ValidationUtils.isNetworkConnected(getApplicationContext())) {
            DisasterLog.logDebug("Network Disconnected.");
            phaseHandler.sendEmptyMessage(16);
            return;
        }
        trafficAccidentSetting = getPushApplication().getTrafficAccidentSetting();
        phaseHandler.sendEmptyMessage(getNext(13));

        DisasterLog.logExit();
    }

    private void loadOtherPushSetting() {
        DisasterLog.logEnter();

        if (!ValidationUtils.isNetworkConnected(getApplicationContext())) {
            DisasterLog.logDebug("Network Disconnected.");
            phaseHandler.sendEmptyMessage(16);
            return;
        }
        otherPushSetting = getPushApplication().getOtherPushSetting();
        phaseHandler.sendEmptyMessage(getNext(23));

        DisasterLog.logExit();
    }

    private void loadLocationSetting() {
        DisasterLog.logEnter();

        // Location is read from preferences only, and init ends here with step 8.
        locationSetting = settingsPreferences.isUseCurrentLocation();
        phaseHandler.sendEmptyMessage(8);

        DisasterLog.logExit();
    }

    private void loadDisasterSettingFromServer() {

        DisasterLog.logEnter();

        String settingUrl = buildSettingUrl();
        Bundle args = new Bundle();
        args.putString("Url", settingUrl);
        // The request runs in an HttpGetLoader, and its result arrives in onLoadFinished, which
        // hands it to handleDisasterSettingResponse.
        getSupportLoaderManager().initLoader(GET_DISASTER_SETTING, args, loaderCallbacks);

        DisasterLog.logExit();
    }

    private String buildSettingUrl() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https").authority("push-api.example").path("/api/alert/setting/");
        // The stored device ID is the only query parameter, and Uri.Builder encodes it.
        uriBuilder.appendQueryParameter("DEVICE_ID", settingsPreferences.getDeviceId());
        return uriBuilder.build().toString();
    }

    private void handleDisasterSettingResponse(Bundle args) {
        DisasterLog.logEnter();

        // The default next action 14 continues after the settings load. 0 restarts from the first
        // step when a 401 switches to a recovery type.
        int nextAction = 14;
        if (args == null) {
            DisasterLog.logDebug("GetDisasterSetting Error (response is null)");
            // A null response, like a code other than 200 or 401 below, keeps the disaster value
            // stored on the device.
            disasterSetting = settingsPreferences.isDisasterPushEnabled();
        } else {
            int code = settingsPreferences.parseJsonCode(args.getString("Response"));
            DisasterLog.logDebug("GetDisasterSetting Response=" + code);

            if (code == 200) {
                disasterSetting = settingsPreferences.parseEnableFlag(args.getString("Response"));
                settingsPreferences.setDisasterPush(disasterSetting);
            } else if (code == 401) {
                // 認証エラー時はデバイスIDを破棄して再取得する
                nextAction = 0;
                deviceRegistrationStore.setRegistered(false);
                settingsPreferences.clearDeviceId();
                // Example: a 401 during init (type 21) switches to 54, and anywhere else to 50.
                // Both types read the server phase table, and both flags are reloaded from
                // preferences.
                if (currentPhase == 21) {
                    currentPhase = 54;
                } else {
                    currentPhase = 50;
                }

                disasterSetting = settingsPreferences.isDisasterPushEnabled();
                locationSetting = settingsPreferences.isUseCurrentLocation();
            } else {
                disasterSetting = settingsPreferences.isDisasterPushEnabled();
            }
        }
        phaseHandler.sendEmptyMessage(getNext(nextAction));
    }

    private final LoaderManager.LoaderCallbacks<Bundle> loaderCallbacks = new LoaderManager.LoaderCallbacks<Bundle>() {
        @Override
        public Loader<Bundle> onCreateLoader(int id, Bundle args) {
            DisasterLog.logDebug("onCreateLoader()");
            Loader<Bundle> loader = null;
            switch (id) {
                case GET_DISASTER_SETTING:
                    // Null args produce a null loader.
                    if (args != null) {
                        loader = new HttpGetLoader(getApplicationContext(), args);
                    }
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Bundle> loader, Bundle data) {
            DisasterLog.logDebug("onLoadFinished()");
            switch (loader.getId()) {
                case GET_DISASTER_SETTING:
                    handleDisasterSettingResponse(data);
                    break;
            }
            // Destroying the loader makes the next initLoader with the same ID start a new request
            // instead of delivering this result again.
            getSupportLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<Bundle> loader) {

        }
    };

    private void showDisasterLostPhase() {
        DisasterLog.logEnter();

        dismissServerProgress();
        showDisasterLostError();

        // Both flags go off after the progress dialog is dismissed and the lost dialog opens.
        disasterSetting = false;
        locationSetting = false;

        DisasterLog.logExit();
    }

    private void showDisasterUnablePhase() {
        DisasterLog.logEnter();

        dismissServerProgress();
        showDisasterUnableError();

        // Only the disaster and location sequence types flip a flag here. In recovery types the
        // flags stay as handleDeviceIdFailure left them.
        if (currentPhase == DISASTER_SETTING_TO_FALSE_PHASE) {
            disasterSetting = !disasterSetting;
        } else if (currentPhase == LOCATION_SETTING_TO_FALSE_PHASE) {
            locationSetting = !locationSetting;
        }

        DisasterLog.logExit();
    }

    private void showSettingsServerError() {

        // Flips back the disaster or location switch the user changed, then shows the server
        // error. No step is posted.
        if (currentPhase == DISASTER_SETTING_TO_FALSE_PHASE) {
            disasterSetting = !disasterSetting;
        } else if (currentPhase == LOCATION_SETTING_TO_FALSE_PHASE) {
            locationSetting = !locationSetting;
        }
        CommonDialogFragment errorDialogFragment = new CommonDialogFragment();
        errorDialogFragment.setDialogType(DialogType.SETTINGS_PUSH_SERVER_ERROR);
        showDialog(errorDialogFragment);
    }
}
