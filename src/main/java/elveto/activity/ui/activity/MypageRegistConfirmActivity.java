package elveto.activity.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;

import api.ApiRequest;
import app.device.CodeStore;
import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;
import app.dialog.ProgressDialogFragment;
import app.fragment.MypageRegistConfirmFragment;
import app.login.LoginController;
import login.LoginError;
import model.LoginStatus;
import model.LoginType;
import app.prefs.AppPrefs;
import app.mypage.request.GetServerDateRequest;
import app.preference.LoginPreferences;
import app.location.SettingsStore;
import app.util.DisasterLog;
import app.util.ValidationUtils;

import elveto.activity.R;
import elveto.activity.controller.SmcPushApplication;

public class MypageRegistConfirmActivity extends BaseActivity_new implements MypageRegistConfirmFragment.RegistConfirmListener {

    public static final String KEY_START_LOGIN = "KEY_START_LOGIN";
    public static final String KEY_START_TWO_FACTOR_AUTH = "KEY_START_TWO_FACTOR_AUTH";
    public static final String KEY_RETURN_PREV_SCR = "KEY_RETURN_PREV_SCR";
    public static final String KEY_MYPAGE_TOP = "KEY_MYPAGE_TOP";
    public static final String KEY_BACK_DIALOG = "KEY_BACK_DIALOG";
    public static final String KEY_RESTART_APP = "KEY_RESTART_APP";
    public static final String KEY_ALREADY_LAST_LOGIN_DATE = "KEY_ALREADY_LAST_LOGIN_DATE";
    public static final String KEY_NEEDS_INIT_LOGIN_TYPE = "KEY_NEEDS_INIT_LOGIN_TYPE";
    public static final String TAG = "MypageRegistConfirmActivity";

    private boolean returnPrevScreen;
    private LoginPreferences loginSession = null;
    private boolean startLogin = false;
    private boolean mypageTop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        DisasterLog.logEnter();

        setContentView(R.layout.activity_base_new);

        loginSession = new LoginPreferences(getApplicationContext());

        startLogin = getIntent().getBooleanExtra(KEY_START_LOGIN, false);
        boolean startTwoFactorAuth = getIntent().getBooleanExtra(KEY_START_TWO_FACTOR_AUTH, false);
        returnPrevScreen = getIntent().getBooleanExtra(KEY_RETURN_PREV_SCR, false);
        mypageTop = getIntent().getBooleanExtra(KEY_MYPAGE_TOP, false);

        // An explicit login or two-factor request takes priority over the saved login status, so a
        // completed login does not skip a login that the caller asked for.
        if( startLogin || startTwoFactorAuth ){

            // Reset the click guard so the login screen can be opened right away.
            // After recreation the login screen is already open, so it is not opened again.
            if (savedInstanceState == null) {
                ValidationUtils.resetClickTime();

                onLoginClick(startTwoFactorAuth);
            }

        } else if (loginSession.getLoginStatus() == LoginStatus.LOGIN_COMPLETED && !mypageTop) {

            // If the login is already finished, do the server date check and navigate to the next screen.
            routeByLoginState();

        }else if(savedInstanceState == null) {

            // If the initial fragment does not exist, display the initial fragment.
            showInitialFragment();
        }
    }

    /**
* Performs a fresh server-date check and routes according to current login state.
*/
    private void routeByLoginState() {
        // Without saved login data, the server date is not fetched and routing continues with the
        // MyPage and accident push extras honoured.
        boolean hasLoginData = loginSession.hasSavedLogin();
        if (hasLoginData) {
            fetchServerDateAndRoute();
        } else {
            navigateToNextScreen(true);
        }
    }

    /**
* Fetches the server date to detect session expiry or account lock, then routes accordingly.
*/
    private void fetchServerDateAndRoute() {

        // Get server side date.
        requestServerDate(new ApiRequest.RequestCallback() {
            @Override
            public void success(ApiRequest request) {

                GetServerDateRequest req = (GetServerDateRequest) request;
                int statusCode = req.getStatusCode();
                String ServerDate = req.getDateHolder().getDatetime();
                DisasterLog.logDebugWithTag(TAG, "server date:" + ServerDate);

                // Both a 200 status and a non-empty date are required. Any other response shows
                // the retry dialog.
                if (200 == statusCode && !TextUtils.isEmpty(ServerDate)) {

                    Intent intentForResult;
                    int requestCode;

                    // Check if the user have logged in from the last successful login date.
                    boolean isLoginGap = ValidationUtils.isSessionExpired(MypageRegistConfirmActivity.this.getApplicationContext(), ServerDate);
                    if(isLoginGap){

                        // In case of login gap, start two factor authentication.
                        intentForResult = new Intent(getApplicationContext(), TwoFactorAuthActivity.class);
                        // The caller's extras are forwarded. Any key already set on this intent is
                        // replaced by the caller's value for the same key.
                        intentForResult.putExtras(getIntent());
                        // Set server date.
                        intentForResult.putExtra("ServerDate", ServerDate);
                        // Request code 6 shares its result handling with 4 in onActivityResult.
                        requestCode = 6;

                    }else{

                        // No login gap.
                        // Check the account status.
                        boolean accountLock = loginSession.isLoginRequired();
                        boolean isSaveIdPwd = loginSession.hasSavedLogin();
                        // hasSavedLogin is read again here because the state may differ from the
                        // check made before the asynchronous request started.
                        if (accountLock || !isSaveIdPwd) {

                            // Account is locked or saved ID・password does not exist. Check account status.
                            checkAccountStatus(ServerDate);
                            return;

                        } else {

                            // Saved ID・password exists and the account is not locked.
                            // Start Login activity.
                            intentForResult = new Intent(getApplicationContext(), LoginActivity.class);
                            intentForResult.putExtra("KEY_OPEN_MYPAGE", true);
                            intentForResult.putExtra(KEY_BACK_DIALOG, true);
                            intentForResult.putExtra(KEY_ALREADY_LAST_LOGIN_DATE, ServerDate);
                            // This call comes after the explicit extras, so caller extras with the
                            // same keys, such as KEY_BACK_DIALOG, override the values set above.
                            intentForResult.putExtras(getIntent());
                            // The result is handled in the case 7 branch of onActivityResult.
                            requestCode = 7;
                        }
                    }
                    startActivityForResult(intentForResult, requestCode);

                } else {
                    showServerDateError();
                }
            }

            @Override
            public void networkError() {
                showServerDateError();
            }
        });
    }

    private void routeByLoginType() {
        if (loginSession.getLoginType() == LoginType.INIT) {
            // Go to login method selection screen when the login type is still in its initial state.
            startLoginTypeSelect(true, false);
        } else {

            // Go directly to next screen
            navigateToNextScreen(true);
        }
    }


    /**
* Checks the current account status by logging in again with the stored credentials.
* @param serverDate The server date saved as the last login date.
*/
    private void checkAccountStatus(final String serverDate) {
        // Re-login with the stored credentials to check the account status.
        LoginController loginController = new LoginController(this);
        loginController.loginWithStoredCredentials(new LoginController.LoginCallback() {
            @Override
            public void onComplete(LoginError error) {
                Intent intentForResult;
                int requestCode;

                switch (error) {
                    case TEMPORARY_ACCOUNT:
                        // Delete saved ID and password for login, and restart this screen.
                        new LoginPreferences(getApplicationContext()).clear();
                        // The stored last login date is reset together with the credentials before
                        // this screen is restarted on top of a cleared task.
                        SettingsStore.getInstance(getApplicationContext()).setLastLoginDate("");
                        intentForResult = new Intent(getApplicationContext(), MypageRegistConfirmActivity.class);
                        // CLEAR_TOP with NEW_TASK restarts this screen from a fresh instance, so
                        // onCreate runs again against the cleared login data.
                        intentForResult.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentForResult);
                        finish();
                        return;

                    case OTHER_ERROR:
                        // If the saved ID and password exist, display Home screen.
                        if (new LoginPreferences(getApplicationContext()).hasSavedLogin()) {
                            new LoginPreferences(getApplicationContext()).setLoginFailed(true);

                            intentForResult = new Intent(getApplicationContext(), HomeActivity.class);
                            intentForResult.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentForResult);
                            finish();
                            return;
                        }
                        // Without saved credentials this falls through to save the date and route
                        // by login type, the same as the default branch.
                        break;

                    case PASSWORD_CHANGED:
                    case PASSWORD_MISMATCH:
                    case ACCOUNT_LOCK:
                    case ACCOUNT_PERMANENT_LOCK:
                        // Start Login activity.
                        intentForResult = new Intent(getApplicationContext(), LoginActivity.class);
                        intentForResult.putExtra("KEY_OPEN_MYPAGE", true);
                        intentForResult.putExtra(KEY_ALREADY_LAST_LOGIN_DATE, serverDate);
                        intentForResult.putExtras(getIntent());
                        // The result is handled together with request code 6.
                        requestCode = 4;
                        startActivityForResult(intentForResult, requestCode);
                        return;

                    default:
                        break;
                }

                // Save the last login date.
                SettingsStore.getInstance(getApplicationContext()).setLastLoginDate(serverDate);

                // Routes according to login type.
                // If login type is initial state, display login-type selection screen.
                routeByLoginType();
            }
        });
    }

    /**
* Displays login method selection screen.
* @param isRegistMypage    true:・Mypage is already registered.
*                  false:・Mypage is not registered.
* @param isReturnPrevScr   true:・Back navigation is enabled.
*                  false:・Back navigation is disabled.
*/
    private void startLoginTypeSelect(boolean isRegistMypage, boolean isReturnPrevScr) {

        int requestCode;
        // The request code tells onActivityResult which path ran. Code 3 always continues to the
        // next screen, while code 2 can be cancelled and marks the login as done.
        if (isRegistMypage) {
            requestCode = 3;
        } else {
            requestCode = 2;
        }

        Intent intentForResult = new Intent(getApplicationContext(), LoginTypeSelectActivity.class);
        intentForResult.putExtra("MypageRegistered", isRegistMypage);
        intentForResult.putExtra("BackEnabled", isReturnPrevScr);
        intentForResult.putExtras(getIntent());
        // The launch URI is forwarded so the later screens still see it.
        intentForResult.setData(getIntent().getData());
        startActivityForResult(intentForResult, requestCode);
    }

    /**
* Obtains the server date and provides the callback for API request execution.
* @param callback RequestCallback instance for this API request
*/
    private void requestServerDate(final ApiRequest.RequestCallback callback) {

        GetServerDateRequest req = new GetServerDateRequest(this.getApplicationContext());
        req.execute(callback);
    }

    /**
     * super is not called, so the system back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    public void onLoginClick(boolean is2fa) {

        if (ValidationUtils.isClickAllowed() == false) {
            // Ignore repeated clicks.
            return;
        }

        // Check network connection. Processing is only executed online.
        if(!ValidationUtils.isNetworkConnected(getApplicationContext()) && !startLogin){
            // If no network, display an alert.
            final AlertDialogFragment dlg = AlertDialogFragment.newInstanceWithConfig(DialogType.NETWORK_CONNECT_ERROR, false, null);
            dlg.show(getSupportFragmentManager(), "");
            return;
        }

        Intent intentForResult;
        int requestCode;

        if(is2fa){
            intentForResult = new Intent(getApplicationContext(), TwoFactorAuthActivity.class);
            intentForResult.putExtras(getIntent());
            // Request codes 5 and 1 share the same result handling.
            requestCode = 5;
        }else{
            intentForResult = new Intent(getApplicationContext(), LoginActivity.class);
            intentForResult.putExtras(getIntent());
            requestCode = 1;
        }
        startActivityForResult(intentForResult, requestCode);
    }


    @Override
    public void onSignupClick() {

        if (ValidationUtils.isClickAllowed() == false) {
            // Ignore repeated clicks.
            return;
        }

        startSignupFlow();
    }

    @Override
    public void onNoTmnClick() {

        if (ValidationUtils.isClickAllowed() == false) {
            // Ignore repeated clicks.
            return;
        }

        // Check network connection. Processing is only executed online.
        if(!ValidationUtils.isNetworkConnected(getApplicationContext())){
            // If no network, display an alert.
            final AlertDialogFragment dlg = AlertDialogFragment.newInstanceWithConfig(DialogType.NETWORK_CONNECT_ERROR, false, null);
            dlg.show(getSupportFragmentManager(), "");
            return;
        }
        startLoginTypeSelect(false, true);
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Intent intentForResult;
        LoginError resultError;

        switch (requestCode) {

            case 1:
            case 5: {

                // Get a login result.
                resultError = LoginError.NO_ERROR;
                if (data != null) {
                    Serializable extra = data.getSerializableExtra(
                            "RESULT_LOGIN_ERROR");

                    if (extra != null) {
                        resultError = (LoginError) extra;
                    }
                }

                switch (resultError) {
                    case NO_ERROR:

                        loginSession.setLoginStatus(LoginStatus.LOGIN_COMPLETED);
                        // This preference is only set on a successful login result.
                        AppPrefs.putBoolean(getApplicationContext(), "InsuranceDetailAuthstatus", true);

                        startLoginTypeSelect(true, false);
                        return;

                    case OTHER_ERROR:
                    case SYSID_GET_FAIL:
                        // If the saved ID and password exist, display Home screen.
                        LoginPreferences loginSession = new LoginPreferences(getApplicationContext());
                        if (loginSession.hasSavedLogin()) {

                            loginSession.setLoginFailed(true);

                            // Display Home screen.
                            intentForResult = new Intent(getApplicationContext(), HomeActivity.class);
                            // The break leads to the flag setup below. The activity is then
                            // started and this screen finishes at the end of the method.
                            break;
                        } else {
                            // If no saved ID and password exist, display the login method selection.
                            startLoginTypeSelect(false, false);
                            return;
                        }

                    case TEMPORARY_ACCOUNT:
                        // If the account is temporary, delete saved ID and password for login,
                        // and restart this screen.
                        new LoginPreferences(getApplicationContext()).clear();
                        SettingsStore.getInstance(getApplicationContext()).setLastLoginDate("");

                        intentForResult = new Intent(getApplicationContext(), MypageRegistConfirmActivity.class);
                        break;

                    case BACK:
                        // When the login was started from this screen and the caller asked to return
                        // to the previous screen, close this screen.
                        if (startLogin && returnPrevScreen) {
                            finish();
                        } else if (getSupportFragmentManager().findFragmentById(R.id.contents_container) == null) {
                            // onCreate opened the login instead of this screen, so the screen is shown now.
                            showInitialFragment();
                        }
                        return;
                    default:
                        return;
                }

                // These flags apply both to the Home intent and to the restart of this screen.
                intentForResult.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            }
            case 3:
                // After login method selection activity finishes, display next activity immediately.
                navigateToNextScreen(true);
                return;
            case 4:
            case 6: {
                // Get the login result.
                Serializable extra = data != null ? data.getSerializableExtra("RESULT_LOGIN_ERROR") : null;
                // This flag is read before the switch but only applied on the NO_ERROR path.
                boolean needsInitLoginType = data != null && data.getBooleanExtra(KEY_NEEDS_INIT_LOGIN_TYPE, false);
                switch (extra != null ? (LoginError) extra : LoginError.NO_ERROR) {
                    case NO_ERROR:
                        break;

                    case OTHER_ERROR:
                    case SYSID_GET_FAIL:
                        // If the saved ID and password exist, display the Home screen.
                        LoginPreferences loginSession = new LoginPreferences(getApplicationContext());
                        if (loginSession.hasSavedLogin()) {

                            loginSession.setLoginFailed(true);

                            intentForResult = new Intent(getApplicationContext(), HomeActivity.class);
                            intentForResult.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentForResult);
                            finish();
                            return;
                        }
                        break;

                    case TEMPORARY_ACCOUNT:
                    case BACK:
                        // Delete saved ID and password for login, and restart this screen.
                        new LoginPreferences(getApplicationContext()).clear();
                        SettingsStore.getInstance(getApplicationContext()).setLastLoginDate("");
                        intentForResult = new Intent(getApplicationContext(), MypageRegistConfirmActivity.class);
                        intentForResult.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentForResult);
                        finish();
                        return;

                    case PASSWORD_CHANGED:
                    case PASSWORD_MISMATCH:
                    case ACCOUNT_LOCK:
                    case ACCOUNT_PERMANENT_LOCK:
                        // Start Login activity again.
                        intentForResult = new Intent(getApplicationContext(), LoginActivity.class);
                        intentForResult.putExtras(getIntent());
                        startActivityForResult(intentForResult, 4);
                        // This screen stays open to handle the login result.
                        return;

                    default:
                        return;
                }

                // This is the field, because the local declared in the switch is out of scope
                // here.
                loginSession.setLoginStatus(LoginStatus.LOGIN_COMPLETED);

                String ServerDate = data != null ? data.getStringExtra(KEY_ALREADY_LAST_LOGIN_DATE) : null;
                if (ServerDate != null) {
                    // Save the last login date.
                    SettingsStore.getInstance(getApplicationContext()).setLastLoginDate(ServerDate);
                    // The date is removed from the result intent once it has been saved.
                    data.removeExtra(KEY_ALREADY_LAST_LOGIN_DATE);
                }

                // When re-login replacement control is necessary, set the flag.
                if (needsInitLoginType) {
                    loginSession.setLoginType(LoginType.INIT);
                }

                // Display next screen according to settings.
                routeByLoginType();

                return;
            }
            case 2:
                // A cancelled selection leaves this screen as it is, with the login status
                // unchanged.
                if (resultCode == Activity.RESULT_CANCELED) {
                    // Selection was cancelled.
                    return;
                }
                loginSession.setLoginStatus(LoginStatus.LOGIN_COMPLETED);
                // Set login completion flag.
                loginSession.setLoginFailed(false);
                // After login method selection activity finishes, display next activity immediately.
                navigateToNextScreen(false);
                return;

            case 7:{
                // Get a login result.
                Serializable extra = data != null ? data.getSerializableExtra("RESULT_LOGIN_ERROR") : null;

                switch (extra != null ? (LoginError) extra : LoginError.NO_ERROR) {
                    case NO_ERROR:
                        break;

                    case TEMPORARY_ACCOUNT:
                    case BACK:
                        // Delete saved ID and password for login, and restart this screen.
                        new LoginPreferences(getApplicationContext()).clear();
                        SettingsStore.getInstance(getApplicationContext()).setLastLoginDate("");
                        intentForResult = new Intent(getApplicationContext(), MypageRegistConfirmActivity.class);
                        intentForResult.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentForResult);
                        finish();
                        return;

                    case OTHER_ERROR:
                    case SYSID_GET_FAIL:
                        // If the saved ID and password exist, display the Home screen.
                        LoginPreferences loginSession = new LoginPreferences(getApplicationContext());
                        if (loginSession.hasSavedLogin()) {

                            loginSession.setLoginFailed(true);

                            intentForResult = new Intent(getApplicationContext(), HomeActivity.class);
                            intentForResult.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentForResult);
                            finish();
                            return;
                        }
                        break;

                    case PASSWORD_CHANGED:
                    case PASSWORD_MISMATCH:
                    case ACCOUNT_LOCK:
                    case ACCOUNT_PERMANENT_LOCK:
                        // Start Login activity.
                        String ServerDate = data.getStringExtra(KEY_ALREADY_LAST_LOGIN_DATE);
                        intentForResult = new Intent(getApplicationContext(), LoginActivity.class);
                        intentForResult.putExtra("KEY_OPEN_MYPAGE", true);
                        intentForResult.putExtra(KEY_BACK_DIALOG, true);
                        intentForResult.putExtra(KEY_ALREADY_LAST_LOGIN_DATE, ServerDate);
                        intentForResult.putExtras(getIntent());
                        startActivityForResult(intentForResult, 7);
                        return;

                    default:
                        return;
                }

                loginSession.setLoginStatus(LoginStatus.LOGIN_COMPLETED);
                // Unlike the 4 and 6 path, this path also sets the login-done flag.
                loginSession.setLoginFailed(false);

                String ServerDate = data != null ? data.getStringExtra(KEY_ALREADY_LAST_LOGIN_DATE) : null;
                if (ServerDate != null) {
                    // Save the last login date.
                    SettingsStore.getInstance(getApplicationContext()).setLastLoginDate(ServerDate);
                    data.removeExtra(KEY_ALREADY_LAST_LOGIN_DATE);
                }

                // Routes according to login type.
                routeByLoginType();
            }
            default:
                return;
        }

        // Only the case 1 and 5 branches that break with an intent reach this point: Home when
        // credentials are saved, or a fresh instance of this screen for a temporary account.
        startActivity(intentForResult);
        finish();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Update the startup push skip state.
        final SmcPushApplication app = (SmcPushApplication) this.getApplication();
        // This value is set again on every resume, including a return from any child screen.
        app.setStartupPushSkipState(2);
    }

    /**
* Navigates to the next screen based on startup push state.
* When no push data is present, routes to NotificationSetupActivity or PhoneNumberSetConfirmActivity.
* @param isShowHomeBackKey true:・Also honour the MyPage and accident push extras.
*                  false:・Ignore the MyPage and accident push extras.
*/
    private void navigateToNextScreen(boolean isShowHomeBackKey) {
        Intent intentForResult;
        // The order of these checks matters. A push extra for a specific screen or a disaster push
        // wins over all other extras, whatever isShowHomeBackKey is.
        if (getIntent().hasExtra("PUSH_SPECIFIC_SCREEN") || getIntent().hasExtra("PUSH_DISASTER")) {
            // Opened from a push notification for a specific screen.
            intentForResult = new Intent(getApplicationContext(), PushScreenTransitionActivity.class);
        } else if (isShowHomeBackKey
                && getIntent().hasExtra("PUSH_SPECIFIC_MYPAGE")
                && getIntent().getBooleanExtra("PUSH_SPECIFIC_MYPAGE",false)) {
            // Opened from a MyPage push notification.
            intentForResult = new Intent(getApplicationContext(), NotificationSetupActivity.class);

        } else if (isShowHomeBackKey
                && getIntent().hasExtra("PUSH_ACCIDENT")
                && getIntent().getBooleanExtra("PUSH_ACCIDENT", false)) {
            // Opened from an accident push notification.
            intentForResult = new Intent(getApplicationContext(), NotificationSetupActivity.class);
        } else if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("KEY_SCHEME_BROWSER")) {

            // Opened via the browser scheme.
            intentForResult = new Intent(getApplicationContext(), NotificationSetupActivity.class);
        } else if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("KEY_SCHEME_WEBVIEW")) {

            // Opened via the WebView scheme.
            intentForResult = new Intent(getApplicationContext(), NotificationSetupActivity.class);
        } else {

            intentForResult = new Intent(getApplicationContext(), NotificationSetupActivity.class);

            // When HideMenu is set, the phone number check is skipped and
            // NotificationSetupActivity is always used.
            if (!AppPrefs.getBoolean(getApplicationContext(), "HideMenu")) {

                // Check whether the phone numbers are registered.
                CodeStore cd = new CodeStore(getApplicationContext());
                String defaultPhone = cd.getC003Value();
                DisasterLog.logDebug("Phone:" + defaultPhone);
                String homePhone = cd.getC004Value();
                DisasterLog.logDebug("Home phone:" + homePhone);
                // The confirmation screen replaces NotificationSetupActivity only when areBothEmpty
                // returns true for the two stored codes.
                if (cd.areBothEmpty(defaultPhone, homePhone)) {

                    // If both phone numbers are not registered, go to the confirmation screen.
                    intentForResult = new Intent(getApplicationContext(), PhoneNumberSetConfirmActivity.class);

                }
            }
        }
        // setFlags replaces any flags set earlier, and CLEAR_TOP with NEW_TASK clears this
        // screen's stack entry along with finish below.
        intentForResult.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        // All incoming extras, including the push keys tested above, are passed to the next
        // screen.
        intentForResult.putExtras(getIntent());
        intentForResult.setData(getIntent().getData());
        startActivity(intentForResult);
        finish();
    }

    /**
* Displays the initial screen.
*/
    private void showInitialFragment() {

        // This is only reached when no fragment is shown yet, because after recreation the fragment
        // manager restores the fragment itself.
        final MypageRegistConfirmFragment fragment = new MypageRegistConfirmFragment();

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.contents_container, fragment, String.valueOf(77));
        transaction.commit();
    }


    /**
* Displays error alert for server date acquisition failure and retries fetching the server date.
*/
    private void showServerDateError() {
        // Each positive tap issues a new request. There is no retry limit.
        AlertDialogFragment.Callback callback = new AlertDialogFragment.Callback() {
            @Override
            public void onClickPositive() {
                // Retry start.
                fetchServerDateAndRoute();
            }
        };

        // Display a dialog for network error.
        final AlertDialogFragment dlg = AlertDialogFragment.newInstanceWithConfig(DialogType.SERVER_DATE_NETWORK_ERROR, false, callback);
        showDialogInResumedStatus(dlg);
    }

    /**
* Starts the signup flow after fetching the server date.
* Displays a progress dialog while fetching and decides on the next screen based on the received date.
*/
    private void startSignupFlow() {
        // The progress dialog is dismissed in both callbacks, so each path that ends the request
        // must dismiss it.
        ProgressDialogFragment.showProgress(this);

        requestServerDate(new ApiRequest.RequestCallback() {

            @Override
            public void success(ApiRequest request) {
                // Dismiss the progress dialog.
                ProgressDialogFragment.dismissProgress();

                GetServerDateRequest req = (GetServerDateRequest) request;
                int statusCode = req.getStatusCode();
                String ServerDate = req.getDateHolder().getDatetime();
                DisasterLog.logDebugWithTag(TAG, "server date:" + ServerDate);

                if (200 == statusCode && !TextUtils.isEmpty(ServerDate)) {

                    Intent intentForResult;

                    intentForResult = new Intent(getApplicationContext(), RegisterMypageAccountActivity.class);
                    intentForResult.putExtra("ServerDate", ServerDate);
                    intentForResult.putExtra("BackEnabled", true);
                    // This uses startActivity without finish, so this screen stays underneath and
                    // is shown again when registration returns.
                    startActivity(intentForResult);

                } else {

                    // Display a dialog for connecting error.
                    final AlertDialogFragment dlg = AlertDialogFragment.newInstanceWithConfig(DialogType.COMMON_ERROR_SERVER_CONNECT, false, null);
                    showDialogInResumedStatus(dlg);
                }
            }

            @Override
            public void networkError() {

                // Dismiss the progress dialog.
                ProgressDialogFragment.dismissProgress();

                // Display a dialog for network error.
                final AlertDialogFragment dlg = AlertDialogFragment.newInstanceWithConfig(DialogType.NETWORK_CONNECT_ERROR, false, null);
                showDialogInResumedStatus(dlg);
            }
        });
    }
}
