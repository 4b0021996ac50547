/*
 * Runs the app's login and reports the outcome to the caller in the result intent. That result
 * intent is this activity's own launching intent with RESULT_LOGIN_STATUS, RESULT_LOGIN_ERROR and
 * sometimes RESULT_LOGIN_URL added. onCreate reads the extras and then branches on openMypage,
 * two-factor data, saved login state and stored login type. It logs in at once, finishes with
 * success, opens the passcode screen, or shows the login fragment. The fragment reports taps
 * through the LoginListener methods, where onLoginClick picks loginDirect or startLogin according
 * to existLogin. Child screens return through onActivityResult, keyed by the three private request
 * codes.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;

import app.fragment.LoginFragment;

import app.util.DisasterLog;
import app.util.TextUtil;
import app.util.ValidationUtils;

import app.location.SettingsStore;
import app.login.LoginController;
import login.LoginError;
import model.LoginStatus;
import model.LoginType;
import app.preference.LoginPreferences;

import elveto.activity.R;

/**
 * ログイン画面
 *
 */
public class LoginActivity extends BaseActivity_new implements LoginFragment.LoginListener {

    // ログイン状態
    public static final String RESULT_LOGIN_STATUS = "RESULT_LOGIN_STATUS";
    // 他アカウントでログインしたか
    public static final String RESULT_ANOTHER_LOGIN = "RESULT_ANOTHER_LOGIN";
    // ログインエラー定数
    public static final String RESULT_LOGIN_ERROR  = "RESULT_LOGIN_ERROR";
    // ログインURL
    public static final String RESULT_LOGIN_URL    = "RESULT_LOGIN_URL";
    // ユーザーID
    public static final String KEY_USERID = "KEY_USERID";
    // Password
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    // 初期画面
    public static final String KEY_INITSCREEN = "KEY_INITSCREEN";
    // マイページを開くか
    public static final String KEY_OPEN_MYPAGE = "KEY_OPEN_MYPAGE";
    // ログインしているか
    public static final String KEY_EXIST_LOGIN = "KEY_EXIST_LOGIN";
    // ２要素認証情報
    public static final String KEY_TWO_FACTOR_AUTH_INFO = "KEY_TWO_FACTOR_AUTH_INFO";

    /**
     * Keys inside the two-factor bundle; onCreate reads the id and password from them and logs in
     * immediately.
     */
    public static final String KEY_TWO_FACTOR_AUTH_ID = "KEY_TWO_FACTOR_AUTH_ID";
    public static final String KEY_TWO_FACTOR_AUTH_PASSWORD = "KEY_TWO_FACTOR_AUTH_PASSWORD";

    /**
     * Read into authErrWebview; when true, a saved login is not treated as already logged in.
     */
    public static final String KEY_AUTH_ERR_WEBVIEW = "KEY_AUTH_ERR_WEBVIEW";
    public static final String KEY_JIKO = "KEY_JIKO";
    // エラー処理用のダイアログを表示するか
    public static final String KEY_SHOW_DIALOG = "KEY_SHOW_DIALOG";
    // SysID取得APIをスキップするか
    public static final String KEY_SKIP_GET_SYS_ID_API          = "KEY_SKIP_GET_SYS_ID_API";

    /**
     * The values 0, 1 and 2 tell apart the passcode, login-type selection and nested retry-login
     * screens in onActivityResult.
     */
    private final int requestCodePasscode  = 0;
    private final int requestCodeLoginType = 1;
    private final int requestCodeRetryLogin = 2;

    /**
     * When an id arrives in the intent, onCreate shows the login form instead of using the saved
     * login.
     */
    private String loginId         = null;
    private  String password        = null;
    private  String initScreen      = null;
    private  LoginFragment loginFragment = null;
    /**
     * Created in onCreate before any branch that logs in, and read by every login callback.
     */
    private LoginPreferences loginPrefs = null;
    // マイページ開く　初期値では true とする。
    private boolean openMypage = true;
    // ログイン状態　初期値では true とする。
    private boolean existLogin = true;

    /**
     * When present, it becomes the fragment's arguments and triggers an immediate login in
     * onCreate; in the startLogin path it also keeps credential errors on this screen.
     */
    private Bundle twoFactorAuthInfo = null;
    /**
     * Controls both the toolbar back icon and whether onBackPressed does anything.
     */
    private boolean backEnabled = true;
    /**
     * Gates the account-switch dialog in the startLogin path only.
     */
    private boolean showDialog  = false;
    private boolean skipSysIdApi = false;
    // 顧客IDチェックエラー(WebView経由)
    private boolean authErrWebview = false;

    public String getLoginId() {
        return loginId;
    }

    public String getPassword() {
        return password;
    }

    /**
     * 画面表示用のIntentを読み込む.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            loginId         = intent.getStringExtra(KEY_USERID);
            password        = intent.getStringExtra(KEY_PASSWORD);
            initScreen      = intent.getStringExtra(KEY_INITSCREEN);
            backEnabled = intent.getBooleanExtra("BackEnabled", true);
            openMypage = intent.getBooleanExtra(KEY_OPEN_MYPAGE, true);
            // The field starts as true, but it is reassigned here with default false, so an intent
            // without this key means false.
            existLogin = intent.getBooleanExtra(KEY_EXIST_LOGIN, false);
            twoFactorAuthInfo = intent.getBundleExtra(KEY_TWO_FACTOR_AUTH_INFO);
            showDialog = intent.getBooleanExtra(KEY_SHOW_DIALOG, false);
            skipSysIdApi = intent.getBooleanExtra(KEY_SKIP_GET_SYS_ID_API, false);
            authErrWebview = intent.getBooleanExtra(KEY_AUTH_ERR_WEBVIEW, false);

            // The id, password, two-factor bundle and skip flag are kept only in fields. Because
            // this intent is later forwarded to child screens and returned as the result, those
            // values are not passed on.
            getIntent().removeExtra(KEY_USERID);
            getIntent().removeExtra(KEY_PASSWORD);
            getIntent().removeExtra(KEY_TWO_FACTOR_AUTH_INFO);
            getIntent().removeExtra(KEY_SKIP_GET_SYS_ID_API);

        }
    }

    /**
     * ログインFragmentを表示する.
     */
    private void showLoginFragment() {
        loginFragment = new LoginFragment();
        // Without two-factor data the fragment is created without arguments.
        if(twoFactorAuthInfo != null){
            loginFragment.setArguments(twoFactorAuthInfo);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.contents_container, loginFragment, String.valueOf(71));
        transaction.commit();
    }

    /**
     * ツールバーの表示設定.
     *
     * @param title ツールバーのタイトル(int)
     */
    private void setupToolbar(int title) {
        showToolbar(true);
        setToolbarTitle(title);
        setToolbarTitleColor(R.color.white);
        // When back is disabled, neither the icon nor a click listener is set.
        if (backEnabled) {
            setToolbarBackIcon(R.drawable.white_left);
            setToolbarBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * 他アカウントにログインついてのダイアログ表示
     * @param status ログイン状態
     * @param error ログインエラー
     */
    private void showAnotherLoginDialog(final LoginStatus status, final LoginError error) {
        // Shown when the stored user id changed through this login; the positive button returns
        // the status and error with RESULT_ANOTHER_LOGIN set to true and closes the screen.
        AlertDialogFragment dlg = AlertDialogFragment.newInstanceWithConfig(DialogType.MYPAGE_LOGIN_DELETE_PREVIOUS_ACCOUNT_DATA,true, new AlertDialogFragment.Callback() {

            /**
             *  正ボタンのクリックリスナー.
             */
            @Override
            public void onClickPositive() {
                super.onClickPositive();
                getIntent().putExtra(RESULT_LOGIN_STATUS, status);
                getIntent().putExtra(RESULT_LOGIN_ERROR, error);
                getIntent().putExtra(RESULT_ANOTHER_LOGIN, true);
                setResult(RESULT_OK, getIntent());

                finish();
            }
        });
        showDialogInResumedStatus(dlg);
    }

    /**
     * 他アカウントにログインついてのダイアログ表示(URL付き)
     * @param status ログイン状態
     * @param error ログインエラー
     * @param url ログインURL
     */
    private void showAnotherLoginDialogWithUrl(final LoginStatus status, final LoginError error, final String url) {
        // Same confirmation as showAnotherLoginDialog, but the positive button also returns the
        // login URL obtained from startLogin.
        AlertDialogFragment dlg = AlertDialogFragment.newInstanceWithConfig(DialogType.MYPAGE_LOGIN_DELETE_PREVIOUS_ACCOUNT_DATA,true, new AlertDialogFragment.Callback() {

            /**
             *  正ボタンのクリックリスナー.
             */
            @Override
            public void onClickPositive() {
                super.onClickPositive();
                getIntent().putExtra(RESULT_LOGIN_STATUS, status);
                // ログインURL
                getIntent().putExtra(RESULT_LOGIN_URL, url);
                getIntent().putExtra(RESULT_LOGIN_ERROR, error);
                getIntent().putExtra(RESULT_ANOTHER_LOGIN, true);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        showDialogInResumedStatus(dlg);
    }

    /**
     * ログイン成功を返してActivityを終了.
     */
    private void finishWithLoginSuccess() {
        // The status is read from preferences when finishing, so it reflects any change made just
        // before, such as setLoggedIn.
        getIntent().putExtra(RESULT_LOGIN_STATUS, loginPrefs.getLoginStatus());
        getIntent().putExtra(RESULT_LOGIN_ERROR, LoginError.NO_ERROR);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * 保存済みの情報でログインして終了する.
     *
     */
    private void loginAndFinish() {
        // Both branches finish with RESULT_OK whatever the error, so the caller must inspect
        // RESULT_LOGIN_ERROR. The existLogin branch also returns a URL; the other branch marks the
        // user logged in only on NO_ERROR.
        if(existLogin) {
            LoginController controller = new LoginController(this);
            controller.loginWithStoredId(initScreen, skipSysIdApi ,new LoginController.LoginCallback() {
                @Override
                public void onComplete(LoginError error, String url) {
                    // ログインステータスとエラーを返して終了する
                    getIntent().putExtra(RESULT_LOGIN_STATUS, loginPrefs.getLoginStatus());
                    // ログインURL
                    getIntent().putExtra(RESULT_LOGIN_URL, url);
                    getIntent().putExtra(RESULT_LOGIN_ERROR, error);
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            });
        } else {
            LoginController controller = new LoginController(this);
            controller.loginWithStoredCredentials(new LoginController.LoginCallback() {
                @Override
                public void onComplete(LoginError error) {
                    if(error == LoginError.NO_ERROR){
                        loginPrefs.setLoggedIn(true);
                    }
                    // ログインステータスとエラーを返して終了する
                    getIntent().putExtra(RESULT_LOGIN_STATUS, loginPrefs.getLoginStatus());
                    getIntent().putExtra(RESULT_LOGIN_ERROR, error);
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            });
        }
    }

    /**
     * Activity生成.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisasterLog.logEnter();
        setContentView(R.layout.activity_base_new);

        readIntentExtras();
        loginPrefs = new LoginPreferences(getApplicationContext());
        // Read before any login attempt; later branches use this snapshot, not a fresh value.
        boolean isLoggedIn = loginPrefs.isLoggedIn();
        // Only on first creation is the login form built; after recreation the fragment manager
        // restores it, so showLoginScreen becomes a no-op.
        boolean showScreen = (savedInstanceState == null);

        if (openMypage) {
            // マイページから
            if (twoFactorAuthInfo != null) {
                // --- 前画面から渡されたログイン情報でログイン処理を実行する。 ---
                onLoginClick(ValidationUtils.replaceYenWithBackslash(twoFactorAuthInfo.getString(KEY_TWO_FACTOR_AUTH_ID)),
                        ValidationUtils.replaceYenWithBackslash(twoFactorAuthInfo.getString(KEY_TWO_FACTOR_AUTH_PASSWORD)));
            } else if (loginPrefs.hasSavedLogin() && !TextUtil.isNotEmpty(loginId)) {
                // Saved login is used only when no login id was passed in. Being logged in counts
                // only without a WebView auth error, which forces the login-type switch below.
                if (isLoggedIn && !authErrWebview) {
                    // --- 既にログイン済み ---
                    if (existLogin) {
                        loginAndFinish();
                    } else {
                        finishWithLoginSuccess();
                    }
                } else {
                    // --- 未ログイン → ログイン方法を見て表示を切り替える ---
                    switch (loginPrefs.getLoginType()) {
                        // AUTO logs in with stored credentials without showing any form.
                        case AUTO:
                            // --- 認証情報で自動ログイン ---
                            loginAndFinish();
                            break;
                        case PASSCODE:
                            showPasscodeScreen();
                            break;
                        default:
                            // Any other login type, including one not listed, falls back to the
                            // form.
                            showLoginScreen(showScreen);
                            break;
                    }
                }
            } else {
                // --- ログイン画面表示 ---
                showLoginScreen(showScreen);
            }
        } else {
            // 初期ログインから
            if(TextUtil.isNotEmpty(loginId)){
                // 引き続きの処理は onLoginClick() で行う
                showLoginScreen(showScreen);
            } else if (isLoggedIn) {
                // ログイン済み
                // ログインステータスを返して終了する
                finishWithLoginSuccess();
            } else {
                // When not logged in, only the PASSCODE type needs input; any other type is marked
                // logged in and finishes with success without calling the login server.
                LoginType login = loginPrefs.getLoginType();
                if(login == LoginType.PASSCODE){
                    showPasscodeScreen();
                } else {
                    loginPrefs.setLoggedIn(true);
                    finishWithLoginSuccess();
                }
            }
        }
    }

    /**
     * ログイン画面を表示する.
     */
    private void showLoginScreen(boolean showScreen) {
        // When false, nothing is shown and the activity stays on its base layout.
        if(showScreen) {
            setTopLayoutBackground(R.drawable.background);
            setupToolbar(R.string.login_title_login);
            showLoginFragment();
        }
    }

    /**
     * パスコード入力画面を表示する.
     */
    private void showPasscodeScreen() {
        // パスコード入力画面の表示を行う
        Intent intent = new Intent(getApplicationContext(), LoginTypePasscodeActivity.class);
        // Extras引き継ぎ
        intent.putExtras(getIntent());
        // The data URI is forwarded as well as the extras, so the passcode screen sees the same
        // launch data.
        intent.setData(getIntent().getData());
        startActivityForResult(intent, requestCodePasscode);
    }

    /**
     * 呼び出し先のActivityの終了時の処理.
     *
     * @param requestCode 呼び出し元request code
     * @param resultCode 呼び出し先のresultCode
     * @param data Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK child result, such as a cancelled screen, removes the toolbar back icon and
		// leaves this screen open without setting a result.
		if (resultCode != RESULT_OK) {
			clearToolbarBackIcon();
			return;
		}
		switch (requestCode) {
			case requestCodePasscode:
				LoginError error = (LoginError) data.getSerializableExtra(RESULT_LOGIN_ERROR);
				switch (error) {
					// From the my-page flow, a mismatch clears the B003 value and switches the
					// login type to IDPW. It then opens a nested login screen. Otherwise the user
					// is marked not logged in and sent to login-type selection.
					case PASSCODE_MISMATCH:
						if(openMypage) {
							// B003を空文字で上書き
							new SettingsStore(getApplicationContext()).setB003Value("");
							new LoginPreferences(getApplicationContext()).setLoginType(LoginType.IDPW);
							// マイページからのアクセスの場合は、ログイン画面へ遷移
							Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
							// Extras引き継ぎ
							loginIntent.putExtras(getIntent());
							// The nested instance receives this intent's remaining extras, which
							// no longer hold the id, password or two-factor data removed in
							// readIntentExtras.
							loginIntent.setData(getIntent().getData());
							startActivityForResult(loginIntent, requestCodeRetryLogin);
						} else {
							// ログイン状態を未ログインに設定
							new LoginPreferences(getApplicationContext()).setLoginStatus(LoginStatus.NOT_LOGIN);
							// 初回ログインからの場合は、ログイン方式選択画面に遷移する
							Intent selectIntent = new Intent(getApplicationContext(), LoginTypeSelectActivity.class);
							selectIntent.putExtra("MypageRegistered", false);
							// Extras引き継ぎ
							selectIntent.putExtras(getIntent());
							selectIntent.setData(getIntent().getData());
							startActivityForResult(selectIntent, requestCodeLoginType);
						}
						// Returns without setResult or finish, keeping this screen under the child
						// until its result arrives.
						return;

					default:
						// Copies every extra of the passcode screen's result into this intent, so
						// its error and status are returned as this screen's result.
						getIntent().putExtras(data);
						setResult(RESULT_OK, getIntent());
				}
				finish();
				break;

			// After type selection the user is marked login-completed and sent to the home screen,
			// clearing activities above it; no result is set for the caller.
			case requestCodeLoginType:
				// ログインステータス格納
				new LoginPreferences(getApplicationContext()).setLoginStatus(LoginStatus.LOGIN_COMPLETED);
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Extras引き継ぎ
				intent.putExtras(getIntent());
				intent.setData(getIntent().getData());
				startActivity(intent);
				finish();
				break;

			case requestCodeRetryLogin:
				// Only the error and status are copied from the nested login; a URL it may have
				// returned is not passed on.
				getIntent().putExtra(RESULT_LOGIN_ERROR, data.getSerializableExtra(RESULT_LOGIN_ERROR));
				getIntent().putExtra(RESULT_LOGIN_STATUS, data.getSerializableExtra(RESULT_LOGIN_STATUS));
				setResult(RESULT_OK, getIntent());
				finish();
				break;
		}
	}

    /**
     * 戻るボタン押下時の処理.
     */
    @Override
    public void onBackPressed() {
        // When back is disabled the key is ignored entirely and no result is set.
        if (!backEnabled) return;
        // With KEY_BACK_DIALOG set, the user must confirm; the positive button returns BACK, and
        // dismissing leaves the screen open.
        if (getIntent().getBooleanExtra("KEY_BACK_DIALOG", false)) {
            AlertDialogFragment dlg = AlertDialogFragment.newInstanceWithConfig(DialogType.CONFILM_MYPAGE_BACK, false, new AlertDialogFragment.Callback() {
                @Override
                public void onClickPositive() {
                    getIntent().putExtra(RESULT_LOGIN_ERROR, LoginError.BACK);
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            });
            dlg.show(getSupportFragmentManager(), "");
        } else if (getIntent().hasExtra("KEY_START_LOGIN")) {
            // When the screen was started for login, KEY_RETURN_PREV_SCR decides the route. With
            // it, BACK is returned to the caller. Without it, the registration confirmation screen
            // opens and this screen finishes with no result set.
            if (getIntent().hasExtra("KEY_RETURN_PREV_SCR")) {
                getIntent().putExtra(RESULT_LOGIN_ERROR, LoginError.BACK);
                setResult(RESULT_OK, getIntent());
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), MypageRegistConfirmActivity.class);
                intent.putExtra("KEY_MYPAGE_TOP", getIntent().getBooleanExtra("KEY_MYPAGE_TOP", false));
                startActivity(intent);
                finish();
            }
        } else {
            // Plain case: the caller receives BACK as the error.
            getIntent().putExtra(RESULT_LOGIN_ERROR, LoginError.BACK);
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    /**
     * Forgetボタンのタップイベント.
     */
    @Override
    public void onForgetPasswordClick() {
        // The tap is ignored whenever ValidationUtils.isClickAllowed returns false.
        if(!ValidationUtils.isClickAllowed()) { return; }
        startActionView("https://auth.example/mfa_mypage/mypageweb_rp/reissue");
    }

    /**
     * ボタンのタップイベント.
     *
     * @param username ユーザー名
     * @param password パスワード
     */
    @Override
    public void onLoginClick(String username, String password) {
        // The same guard applies to fragment taps and to the direct call from onCreate with
        // two-factor data.
        if(!ValidationUtils.isClickAllowed()) { return; }
        if(!existLogin) {
           // The saved id is captured before logging in, so a switch of account is detected by
           // comparing it with the id stored afterwards. For example, saved "A" and stored "B"
           // shows the dialog.
           final String savedId = loginPrefs.getUserId();
            LoginController controller = new LoginController(this);
            controller.loginDirect(username, password, new LoginController.LoginCallback() {
                @Override
                public void onComplete(LoginError error) {
                    switch (error) {
                        // For credential errors the password field is cleared and the screen stays
                        // open. When the fragment was never created, as after a two-factor login
                        // from onCreate, the form is shown instead.
                        case PASSWORD_MISMATCH:
                        case PASSWORD_CHANGED:
                        case ACCOUNT_LOCK:
                        case ACCOUNT_PERMANENT_LOCK:
                            if(loginFragment != null) {
                                loginFragment.clearPassword();
                            } else {
                                showLoginScreen(true);
                            }
                            break;
                        default:
                            // Only a successful login marks the user logged in and can open the
                            // account-switch dialog; every other error is returned to the caller
                            // at once.
                            if (error == LoginError.NO_ERROR) {
                                loginPrefs.setLoggedIn(true);
                                // ログイン切替処理
                                if(TextUtil.isNotEmpty(savedId) && !savedId.equals(loginPrefs.getUserId())) {
                                    showAnotherLoginDialog(loginPrefs.getLoginStatus(), error);
                                    return;
                                }
                            }
                            getIntent().putExtra(RESULT_LOGIN_STATUS, loginPrefs.getLoginStatus());
                            getIntent().putExtra(RESULT_LOGIN_ERROR, error);
                            setResult(RESULT_OK, getIntent());
                            finish();
                    }
                }
            });
        } else {
            final String savedId = loginPrefs.getUserId();
            LoginController controller = new LoginController(this);
            controller.startLogin(username, password, initScreen, skipSysIdApi, new LoginController.LoginCallback() {
                @Override
                public void onComplete(LoginError error, String url) {
                    // Credential errors keep the user on the form only when two-factor data was
                    // given; otherwise they are returned to the caller like any other error.
                    if(twoFactorAuthInfo != null) {
                        switch (error) {
                            case PASSWORD_MISMATCH:
                            case PASSWORD_CHANGED:
                            case ACCOUNT_LOCK:
                            case ACCOUNT_PERMANENT_LOCK:
                                if (loginFragment != null) {
                                    loginFragment.clearPassword();
                                } else {
                                    showLoginScreen(true);
                                }
                                return;
                            default:
                                break;
                        }
                    }
                    // ログイン切替処理
                    if(showDialog && TextUtil.isNotEmpty(savedId) && !savedId.equals(loginPrefs.getUserId())) {
                        showAnotherLoginDialogWithUrl(loginPrefs.getLoginStatus(), error, url);
                        return;
                    }
                    getIntent().putExtra(RESULT_LOGIN_STATUS, loginPrefs.getLoginStatus());
                    // ログインURL
                    getIntent().putExtra(RESULT_LOGIN_URL, url);
                    getIntent().putExtra(RESULT_LOGIN_ERROR, error);
                    setResult(RESULT_OK, getIntent());

                    finish();
                }
            });
        }
    }

    /**
     * ブラウザー起動時のエラーダイアログ表示.
     */
    @Override
    public void showStartBrowserErrorDialog() {
        // Shown with no callback, so closing it only dismisses the dialog and the login screen
        // stays as it was.
        AlertDialogFragment.newInstanceWithConfig(DialogType.COMMON_ERROR_BROWSER, false, null).show(getSupportFragmentManager(), "");
    }
}
