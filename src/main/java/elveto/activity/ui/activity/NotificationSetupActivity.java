/*
 * Runs the push notification setup step of the startup flow: based on the stored
 * "NotificationSettingCompleted" value it either shows the setup fragment, reruns the setup chain
 * or continues straight to RewardActivity. After the setting button, the chain runs through the
 * notification permission, SMC SDK initialization, device registration or update on the server,
 * the location permission and a fused location fix, location registration, and a final completion
 * request; each callback starts the next step. The stored value becomes "Configured" only after
 * that last request succeeds, and "ConfigLater" after a skip. Most failures show a dialog whose
 * button calls moveNext, and initialSetup decides where a failure may keep the user on this screen
 * instead.
 */
package elveto.activity.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.LocationRequest;

import api.ApiRequest;
import api.ApiRequest.RequestCallback;
import app.callbacks.DialogListener;
import app.callbacks.MarketingCloudListener;
import app.device.AddressInfo;
import app.device.AppSettings;
import app.dialog.AlertDialogFragment;
import app.dialog.CommonDialogFragment;
import app.dialog.DialogType;
import app.dialog.ProgressDialogFragment;
import app.fragment.NotificationSetupFragment;
import app.prefs.AppPrefs;
import app.prefs.NoBackupPrefs;
import app.registration.AlertSettingRequest;
import app.registration.DeviceRegistrationRequest;
import app.registration.DeviceUpdateRequest;
import app.registration.LocationRegistrationRequest;
import app.util.DisasterLog;
import app.util.ValidationUtils;

import com.salesforce.marketingcloud.notifications.NotificationMessage;
import com.salesforce.marketingcloud.registration.Registration;
import com.salesforce.marketingcloud.sfmcsdk.InitializationStatus;

import java.math.BigDecimal;
import java.net.HttpURLConnection;

import elveto.activity.R;
import elveto.activity.controller.ILocationController;
import elveto.activity.controller.LocationController;
import elveto.activity.controller.SmcPushApplication;

/**
 * Push notification settings screen Activity
 */
public class NotificationSetupActivity extends BaseActivity_new implements
        NotificationSetupFragment.NotificationSetupListener,
        MarketingCloudListener,
        ILocationController.LocationControllerListener,
        DialogListener {

    // State
    /** App settings */
    private AppSettings settings = null;
    /** Location acquisition */
    private LocationController locationController = null;

    /** Latitude */
    private double latitude = 0;
    /** Longitude */
    private double longitude = 0;

    /**
     * Set only by onCreate when no setup value is stored and the activity starts fresh. It makes
     * startLocationUpdates ask for the location permission instead of skipping ahead. It makes a
     * failed device update show the error dialog instead of moving on at once. It also lets the
     * offline error dialog keep the user here.
     */
    private boolean initialSetup = false;

    /** Handler of the UI thread */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // Launcher for the push notification permission request
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    granted -> onNotificationPermissionResult(granted)
            );

    /**
     * Result of updatePushSettings, for a device that already has an ID. A non-200 status and a
     * body that is not a success are handled alike: on first setup the server error dialog
     * appears, and its button moves on; otherwise the flow moves on immediately.
     */
    RequestCallback pushStatusCallback = new RequestCallback() {
        @Override
        public void success(ApiRequest request) {
            ProgressDialogFragment.dismissProgress();
            if (request.getStatusCode() != HttpURLConnection.HTTP_OK) {
                if (initialSetup) {
                    showServerSettingErrorDialog(false);
                } else {
                    moveNext();
                }
                return;
            }

            // Server update succeeded
            DeviceUpdateRequest updateRequest = (DeviceUpdateRequest)request;
            // A successful update reaches the same location step as a fresh registration in
            // registrationCallback.
            if (updateRequest.isSuccess()) {
                // Register the location
                startLocationUpdates();
            } else {
                if (initialSetup) {
                    showServerSettingErrorDialog(false);
                } else {
                    moveNext();
                    return;
                }
            }
        }

        @Override
        public void networkError() {
            // The setup buttons are already detached, so the alert's button moves on to the next
            // screen.
            showDialogInResumedStatus(
                    AlertDialogFragment.newInstanceWithConfig(DialogType.NETWORK_CONNECT_ERROR, true, new AlertDialogFragment.Callback() {
                        @Override
                        public void onClickPositive() {
                            moveNext();
                        }
                    }));
        }
    };

    /// Callback of the SMC push registration
    RequestCallback registrationCallback = new RequestCallback() {
        @Override
        public void success(ApiRequest request) {
            ProgressDialogFragment.dismissProgress();

            // Push registration succeeded
            if (request.getStatusCode() == HttpURLConnection.HTTP_OK) {
                DeviceRegistrationRequest registrationRequest = (DeviceRegistrationRequest)request;
                if (registrationRequest.isSuccess()) {
                    // The ID returned by the server is kept in settings, where sendLocation and
                    // requestSettingsCompleted later read it.
                    String deviceID = registrationRequest.getDeviceId();
                    settings.setDeviceId(deviceID);

                    // Register the location
                    startLocationUpdates();
                    return;
                }
            }

            // Every non-200 status or unsuccessful body ends here. Retry is not allowed, so
            // confirming the dialog moves to the next screen.
            showServerSettingErrorDialog(false);
        }

        @Override
        public void networkError() {
            // The progress dialog shown by registerPushDevice is closed before the network error
            // alert appears.
            ProgressDialogFragment.dismissProgress();
            showDialogInResumedStatus(
                    AlertDialogFragment.newInstanceWithConfig(DialogType.NETWORK_CONNECT_ERROR, true, new AlertDialogFragment.Callback() {
                        @Override
                        public void onClickPositive() {
                            moveNext();
                        }
                    }));
        }
    };

    /**
     * Result of sendLocation. Only a successful registration marks the current location as in use
     * and goes on to the completion request. A bad status ends in the server error dialog and an
     * unsuccessful body in the location error dialog; both move on when confirmed.
     */
    RequestCallback locationCallback = new RequestCallback() {
        @Override
        public void success(ApiRequest request) {
            ProgressDialogFragment.dismissProgress();
            if (request.getStatusCode() != HttpURLConnection.HTTP_OK) {
                showServerSettingErrorDialog(false);
                return;
            }
            LocationRegistrationRequest locationRequest = (LocationRegistrationRequest)request;
            if (locationRequest.isSuccess()) {
                settings.enableSendCurrentLocation();
                settings.setUseCurrentLocation(true);
                requestSettingsCompleted();
            } else {
                showLocationSettingErrorDialog();
            }
        }

        @Override
        public void networkError() {
            showDialogInResumedStatus(
                    AlertDialogFragment.newInstanceWithConfig(DialogType.NETWORK_CONNECT_ERROR, true, new AlertDialogFragment.Callback() {
                        @Override
                        public void onClickPositive() {
                            moveNext();
                        }
                    }));
        }
    };

    /// Callback of the push notification setting completion
    RequestCallback settingsCompletedCallback = new RequestCallback() {
        @Override
        public void success(ApiRequest request) {
            ProgressDialogFragment.dismissProgress();
            if (request.getStatusCode() != HttpURLConnection.HTTP_OK) {
                showServerSettingErrorDialog(false);
                return;
            }
            AlertSettingRequest settingRequest = (AlertSettingRequest)request;
            if (settingRequest.isSuccess()) {
                // onCreate checks this stored value on the next launch. Given the push and
                // current-location flags set below, that launch goes straight to the next screen.
                AppPrefs.putString(getApplicationContext(), "NotificationSettingCompleted", "Configured");
                settings.setUseCurrentLocation(true);
                settings.setDisasterPush(true);
                settings.setUseCurrentLocation(true);
                moveNext();
            } else {
                showLocationSettingErrorDialog();
            }
        }

        @Override
        public void networkError() {
            showDialogInResumedStatus(
                    AlertDialogFragment.newInstanceWithConfig(DialogType.NETWORK_CONNECT_ERROR, true, new AlertDialogFragment.Callback() {
                        @Override
                        public void onClickPositive() {
                            moveNext();
                        }
                    }));
        }
    };

    // Update the device if it is already registered, otherwise register it
    private void routeByPushState() {
        // Shared by two paths: handleNotificationPermission when a system token already exists,
        // and onRegistration after SMC initialization.
        if (settings.hasDeviceId()) {
            updatePushSettings();
        } else {
            registerPushDevice();
        }
    }

    // Request the location permission, showing the rationale first if needed
    private void requestLocationPermissionWithRationale() {
        // When the system reports that a rationale is due, the permission request is made only
        // after the purpose dialog's positive button.
        if (shouldShowLocationRequestPermissionRationale()) {
            showDialogInResumedStatus(
                    AlertDialogFragment.newInstanceWithConfig(DialogType.COMMON_PURPOSE_USE_LOCATION, false, new AlertDialogFragment.Callback() {
                        @Override
                        public void onClickPositive() {
                            requestLocationPermissions();
                        }
                    })
            );
        } else {
            requestLocationPermissions();
        }
    }


    // ================================================================
    // Helper : check whether push notifications are allowed
    // ================================================================
    private void handleNotificationPermission() {
        // Without a stored system token the SMC SDK still has to be initialized. On Android 13
        // (API 33) and later, the POST_NOTIFICATIONS runtime permission is asked for first, and
        // onNotificationPermissionResult continues from there.
        if (!settings.hasSystemToken()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                initSmcAndSettings();
            }
        } else {
            // An existing token skips SMC initialization: the notified token is copied into the
            // system token before the server step.
            settings.setSystemToken(settings.getNotifiedSystemToken());
            routeByPushState();
        }
    }

    /**
     * Listener for the setting button of NotificationSetupFragment
     */
    @Override
    public void onSettingClick() {
        // Server connection check
        if (!ValidationUtils.isNetworkConnected(getApplicationContext())) {
            // Offline, both push settings are turned off and the error dialog allows a retry. On
            // first setup the user stays here with the buttons still active, because they are
            // detached only after this check. Outside first setup the dialog still moves on.
            applyTrafficAccidentSetting(false);
            applyOtherPushSetting(false);
            showServerSettingErrorDialog(true);
            return;
        }

        // Clearing the button listeners before the asynchronous chain starts stops a second tap
        // from starting it again. The null checks cover the call from onCreate, where no setup
        // fragment has been added.
        if (getWindow().getDecorView().findViewById(R.id.setting_button) != null)
            getWindow().getDecorView().findViewById(R.id.setting_button).setOnClickListener(null);
        if (getWindow().getDecorView().findViewById(R.id.skip_button) != null)
            getWindow().getDecorView().findViewById(R.id.skip_button).setOnClickListener(null);

        handleNotificationPermission();
    }

    /**
     * Listener for the skip button of NotificationSetupFragment
     */
    @Override
    public void onSkipClick() {
        // Skipping stores "ConfigLater", so the next onCreate passes straight through to the next
        // screen. It also turns both push settings on.
        AppPrefs.putString(getApplicationContext(), "NotificationSettingCompleted", "ConfigLater");
        applyTrafficAccidentSetting(true);
        applyOtherPushSetting(true);
        moveNext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisasterLog.logEnter();

        setContentView(R.layout.activity_base_new);


        settings = new AppSettings(this.getApplicationContext());

        // Built once per activity with balanced power accuracy and user confirmation. It reports
        // through onLocationResult, which releases it after a final result; onDestroy releases it
        // otherwise.
        locationController = new LocationController.Builder(this.getApplicationContext())
                .activity(this)
                .listener(this)
                .priority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .userConfirmation(true)
                .build();

        // A missing value is treated as "ConfigNotYet".
        String notificationSetting = AppPrefs.getString(getApplicationContext(), "NotificationSettingCompleted");
        if (notificationSetting == null) {
            notificationSetting = "ConfigNotYet";
        }
        // Three cases leave the switch and move on: "Configured" with both push and current
        // location enabled, and "ConfigLater". "Configured" with either flag off reruns the setup
        // chain without showing the fragment. "ConfigNotYet" shows the fragment, and any other
        // stored value leaves the screen as it is.
        switch (notificationSetting) {
            case "Configured":
                if (settings.isDisasterPushEnabled() && settings.isUseCurrentLocation()) {
                    // Already set up: go on to the next screen
                } else {
                    onSettingClick();
                    return;
                }
                break;
            case "ConfigNotYet":
                // On recreation the fragment manager restores the fragment itself, so the fragment
                // is added only on a fresh start.
                if (savedInstanceState == null) {
                    initialSetup = true;
                    showSetupFragment();
                }
                return;
            case "ConfigLater":
                break;
            default:
                return;
        }
        // A pending completion (configured, but the completion flag not recorded) is marked done
        // before leaving.
        if ("Configured".equals(notificationSetting) && !settings.isDisasterPushEnabled()) {
            settings.setDisasterPush(true);
        }
        moveNext();
    } //onCreate


    @Override
    protected void onResume() {
        super.onResume();
        SmcPushApplication app = (SmcPushApplication) getApplication();
        // Sets the application's startup push skip state to 3 each time the screen resumes, as
        // PhoneNumberSetConfirmActivity also does.
        app.setStartupPushSkipState(3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DisasterLog.logEnter();

        // Remove the SMC SDK event listener
        SmcPushApplication app = (SmcPushApplication) getApplication();
        // onRegistration also removes this listener; this call covers the activity going away
        // before registration arrives.
        app.removeSMCEventListener(this);

        // Release the location resources
        if (locationController != null) {
            // onLocationResult may already have destroyed and cleared the controller, hence the
            // null check.
            locationController.destroy();
            locationController = null;
        }
    }

    private void postLocationPermissionCheck() {
        // Posting runs the check after the permission callback has returned, not inside it.
        mainHandler.post(() -> checkLocationPermissionState());
    }

    /**
     * Truncates toward zero to four decimal places and prints without exponent notation. For
     * example, 35.12345 gives "35.1234" and -139.69178 gives "-139.6917".
     */
    private String formatCoordinate(double value) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(4, BigDecimal.ROUND_DOWN);
        return bd.toPlainString();
    }

    private void registerPushDevice() {
        ProgressDialogFragment.showProgress(NotificationSetupActivity.this);
        // Registration sends the settings seed as the device ID; the ID actually kept is the one
        // the server returns in registrationCallback.
        String deviceID = settings.getSeed();
        String authToken = settings.getNotifiedSystemToken();
        DeviceRegistrationRequest request = new DeviceRegistrationRequest(NotificationSetupActivity.this, deviceID, authToken);
        request.execute(registrationCallback);
    }

    private void updatePushSettings() {
        // Unlike registerPushDevice, this path shows no progress dialog; pushStatusCallback still
        // dismisses one if it is shown.
        String deviceID = settings.getDeviceId();
        String authToken = settings.getNotifiedSystemToken();
        DeviceUpdateRequest request = new DeviceUpdateRequest(NotificationSetupActivity.this, deviceID, authToken);
        request.execute(pushStatusCallback);
    }

    /// Sends the completion of the notification settings
    private void requestSettingsCompleted() {
        DisasterLog.logEnter();
        ProgressDialogFragment.isProgressShown();
        String deviceID = settings.getDeviceId();
        Boolean terminalInfo = Boolean.TRUE;
        AlertSettingRequest request = new AlertSettingRequest(NotificationSetupActivity.this, deviceID, terminalInfo);
        // The reply goes to settingsCompletedCallback, the last step of the chain.
        request.execute(settingsCompletedCallback);
    }


    private void initSmcAndSettings() {
        DisasterLog.logDebug(" initialize SMC.....");
        // The progress dialog is posted to the main thread; onRegistration or onInitError
        // dismisses it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressDialogFragment.showProgress(NotificationSetupActivity.this);
            }
        });
        SmcPushApplication app = (SmcPushApplication) getApplication();
        // The SMC SDK reports back through this activity's MarketingCloudListener methods, and
        // onRegistration continues the chain.
        app.startSmcInit(this);
        // Both push settings are turned on as soon as initialization starts, before its outcome is
        // known.
        applyTrafficAccidentSetting(true);
        applyOtherPushSetting(true);
    }

    private void checkLocationPermissionState() {

        // The flag is stored before the result is examined, whether or not a location permission
        // was granted.
        NoBackupPrefs.companion.setFlag(getApplicationContext(), "show_location_permission", true);
        // Check the location permission level
        if (isFineOrCoarseLocationGranted()) {
            // On Android 10 (Q) and later, this branch only shows the background location dialog
            // and does not start updates itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10 (Q) or later: recommend the background location permission
                showRecommendBackgroundLocationDialog();
            } else {
                // Below Android 10 (Q)
                startLocationUpdates();
            }
        } else {
            // No location permission: sending the location failed
            showLocationSettingErrorDialog();
        }
    }

    // Handles the result of the push notification permission request
    private void onNotificationPermissionResult(Boolean granted) {
        if (granted) {
            initSmcAndSettings();
        } else {
            // A refusal still turns both push settings on; the error dialog then moves to the next
            // screen when confirmed.
            applyTrafficAccidentSetting(true);
            applyOtherPushSetting(true);
            showServerSettingErrorDialog(false);
        }
    }

    // Moves to the next screen
    private void moveNext() {
        // The incoming data URI and extras are passed on. CLEAR_TOP with NEW_TASK, together with
        // finish(), leaves no way back to this screen.
        Intent rewardIntent = new Intent(getApplicationContext(), RewardActivity.class);
        rewardIntent.setData(getIntent().getData());
        rewardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        rewardIntent.putExtras(getIntent());
        startActivity(rewardIntent);
        finish();
    }

    // Handles the result of the location settings screen
    private void onLocationSettingResult(final int resultCode) {
        // Posted so the branch runs on the main thread after onActivityResult returns. RESULT_OK
        // retries startLocationUpdates; any other code, including a cancel, shows the location
        // error dialog.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (resultCode == Activity.RESULT_OK) {
                    startLocationUpdates();
                } else {
                    showLocationSettingErrorDialog();
                }
            }
        });
    }

    // Requests the location permissions
    private void requestLocationPermissions()   {
        // Request code 1 is the one onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                1);
    }

    private void sendLocation(Double latitude, Double longitude) {
        DisasterLog.logEnter();
        String deviceID = settings.getDeviceId();
        // Both coordinates are truncated to four decimals by formatCoordinate before sending.
        LocationRegistrationRequest request = new LocationRegistrationRequest(NotificationSetupActivity.this, deviceID, formatCoordinate(latitude), formatCoordinate(longitude), "1");
        request.execute(locationCallback);
    }

    /// Sends the other push notification setting
    private void applyOtherPushSetting(boolean value) {
        DisasterLog.logDebug("Send Other Push Setting -> " + value);
        ((SmcPushApplication)getApplication()).setOtherPushSettings(value);
    }

    /// Sends the traffic accident push notification setting
    private void applyTrafficAccidentSetting(boolean value) {
        DisasterLog.logDebug("Send Traffic Accident Setting -> " + value);
        ((SmcPushApplication)getApplication()).setTrafficAccidentSettings(value);
    }

    /**
     * Prepares and shows the fragment
     */
    private void showSetupFragment() {
        NotificationSetupFragment fragment = new NotificationSetupFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.contents_container, fragment ,String.valueOf(17));
        transaction.commit();
    }

    /**
     * Starts the location updates
     */
    private void startLocationUpdates() {
        // On first setup a missing permission starts the request flow, which returns here through
        // checkLocationPermissionState. Outside first setup nothing is asked: without permission,
        // or with the GPS provider off, the flow simply moves on.
        if (initialSetup) {
            // First setup: ask for the location permission if it is missing
            if (!isFineOrCoarseLocationGranted() ) {
                requestLocationPermissionWithRationale();
                return;
            }
        } else {
            LocationManager manager = (LocationManager) getApplicationContext().getSystemService(this.getApplicationContext().LOCATION_SERVICE);
            if (!isFineOrCoarseLocationGranted() || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                moveNext(); // next screen
                return;
            }
        }
        // onLocationResult dismisses this progress dialog.
        ProgressDialogFragment.showProgress(this);
        locationController.startLocationUpdatesFusedApi();
    }

    // Receives the result of enabling the location
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only this request code is handled; the log names it as the location settings
            // request.
            case 10001:
                DisasterLog.logDebug("onActivityResult requestCode:" + "REQUEST_CODE_LOCATION_SETTING" + " :" + resultCode);
                onLocationSettingResult(resultCode);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void onRegistration(Registration registration) {
        DisasterLog.logEnter();
        SmcPushApplication app = (SmcPushApplication) getApplication();
        // The listener is removed before the server step starts, as onDestroy would otherwise do.
        app.removeSMCEventListener(this);
        ProgressDialogFragment.dismissProgress();
        routeByPushState();
    }

    @Override
    public void onPushReceived(NotificationMessage notificationMessage) {
        DisasterLog.logEnter();
    }

    @Override
    public void onInitCompleted() {
        // Initialization alone does not continue the chain; the flow waits for onRegistration.
        DisasterLog.logEnter();
        DisasterLog.logDebug(" Registration event waiting.....");
    }

    @Override
    public void onInitError(InitializationStatus status) {
        DisasterLog.logEnter();
        // Only the progress dialog is dismissed; no further step is started from here.
        ProgressDialogFragment.dismissProgress();
    }


    @Override
    public void onLocationResult(int result, AddressInfo address) {
        DisasterLog.logDebug("onLocationResult result :" + result);
        ProgressDialogFragment.dismissProgress();

        // On 0 the coordinates of the address are sent; on -1 the location error dialog is shown.
        // In both cases the controller is then stopped and released. Any other value only
        // dismisses the progress and leaves the controller running.
        if (result == 0 || result == -1) {
            latitude = 0.0;
            if(result == 0) {
                latitude = address.getLatitude();
                longitude = address.getLongitude();
                sendLocation(latitude, longitude);
            } else {
                    showLocationSettingErrorDialog();
            }
            locationController.stopLocationUpdates();
            locationController.destroy();
            locationController = null;
        }
    }


    @Override
    public void onDialogClick(int dialogId, int which, Bundle arguments) {
        // Only the positive button of dialog id 11016 is acted on, restarting
        // startLocationUpdates; other buttons and ids change nothing.
        boolean isOk = (which == DialogInterface.BUTTON_POSITIVE);
        switch (dialogId) {
            case 11016:
                if (isOk) {
                    startLocationUpdates();
                }
                break;
        }
    }

    @Override
    public void onDialogCancel(int dialogId) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                // Whatever the grant result, the decision is left to checkLocationPermissionState,
                // which reads the permission state again.
                postLocationPermissionCheck();
            }
            break;
        }
    }

    public void showLocationSettingErrorDialog() {
        showDialogInResumedStatus(
                AlertDialogFragment.newInstanceWithConfig(DialogType.COMMON_ERROR_SEND_CURRENT_LOCATION, false, new AlertDialogFragment.Callback() {
                    @Override
                    public void onClickPositive() {
                        // Confirming always moves to the next screen, so a location failure never
                        // holds up setup.
                        moveNext();
                    }
                })
        );
    }

    /**
     * Shows the dialog recommending the background location permission
     */
    public void showRecommendBackgroundLocationDialog() {
        CommonDialogFragment dialog = new CommonDialogFragment();
        dialog.setDialogType(DialogType.COMMON_RECOMMEND_BACKGROUND_LOCATION);
        // Shown directly through the fragment manager, tagged with its type name, with no callback
        // attached here.
        dialog.show(this.getSupportFragmentManager(), dialog.getDialogTypeName());
    }

    /**
     * Shows the server setting error dialog
     */
    public void showServerSettingErrorDialog(boolean allowRetry) {
        showDialogInResumedStatus(
                AlertDialogFragment.newInstanceWithConfig(DialogType.COMMON_ERROR_SERVER_SETTING, false, new AlertDialogFragment.Callback() {
                    @Override
                    public void onClickPositive() {
                        // Stay on this screen on first setup when a retry is allowed
                        if (!initialSetup || !allowRetry) {
                            moveNext();
                        }
                    }
                }));

    }
}
