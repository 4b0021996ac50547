/*
 * Runs the four-digit passcode screen, both for registering a new passcode and for checking the
 * stored one. The fragment reports each key press to onInputPasscode, which builds inputPasscode;
 * at four digits checkPasscode hashes it and compares it with confirmPasscode, the stored hash or,
 * while registering, the hash of the first entry. A match leads to onFinishInputPasscode, which
 * depending on the intent flags either returns at once or first runs a LoginController login, then
 * finishes with RESULT_LOGIN_ERROR and related extras on the launching intent. A successful
 * biometric prompt shown from onCreate reaches the same finish path, while repeated wrong entries
 * clear the stored passcode and switch the login type to IDPW.
 */
package elveto.activity.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;

import app.fragment.PasscodeFragment;

import app.location.SettingsStore;

import app.login.LoginController;

import login.LoginError;
import model.LoginStatus;
import model.LoginType;

import app.preference.LoginPreferences;

import app.util.DisasterLog;
import app.util.ValidationUtils;

import java.util.concurrent.Executor;

import elveto.activity.R;

/**
 * <p>暗証番号画面Activityクラス</p>
 *
 */
public class LoginTypePasscodeActivity extends BaseActivity_new implements PasscodeFragment.PasscodeListener {

    /**
     * Intent extra key; when true the user enters a new passcode twice instead of being checked
     * against the stored hash, and the biometric prompt is not offered.
     */
    public static final String REGISTRATION = "REGISTRATION";

    private PasscodeFragment passcodeFragment;
    /**
     * Plain digits typed so far; cleared after the first registration entry and by the error
     * dialog.
     */
    private String inputPasscode = "";
    /**
     * Hash the next four-digit entry is compared with; empty means there is nothing to compare
     * yet, so the next entry becomes the first registration entry.
     */
    private String confirmPasscode = "";
    private Boolean registration;
    private boolean twoFactorAuth;
    private boolean mypageRegistStart;

    private boolean existLogin;
    private boolean openMypage;
    private String initScreen;

    private SettingsStore passcodeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisasterLog.logEnter();
        setContentView(R.layout.activity_base_new);

        // 付加情報取得
        registration = getIntent().getBooleanExtra(REGISTRATION, false);
        existLogin = getIntent().getBooleanExtra("KEY_EXIST_LOGIN", false);
        // Defaults to true, so a caller that sends no flag gets the API login in
        // onFinishInputPasscode.
        openMypage = getIntent().getBooleanExtra("KEY_OPEN_MYPAGE", true);
        initScreen = getIntent().getStringExtra("KEY_INITSCREEN");
        // When true, the toolbar is not set up and the back key does nothing.
        mypageRegistStart = getIntent().getBooleanExtra("FLG_MYPAGE_REGIST_START", false);

        // 2要素認証付加情報取得
        twoFactorAuth = getIntent().getBooleanExtra("KEY_TWO_FACTOR_AUTH", false);

        // 永続化DAOを作成
        passcodeManager = new SettingsStore(getApplicationContext());

        // 暗証番号登録でない場合
        if (!registration) {
            // 暗証番号取得
            confirmPasscode = passcodeManager.getB003Value();
        }

        // 背景設定
        setTopLayoutBackground(R.drawable.background);
        // ToolBarの描画処理
        setupToolbar();

        // 初回表示
        if (savedInstanceState == null) {

            // フラグメントの生成・表示
            showPasscodeFragment();

        } else {
            // 再生成時は既存のフラグメントを取得
            passcodeFragment = (PasscodeFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(721));
        }

        // ローカルストレージ生成
        LoginPreferences preferences = new LoginPreferences(this);

        // 生体認証の登録有無を取得
        Boolean isRegistered = preferences.getBiometricSetting();

        // 登録済みの場合
        if (isRegistered) {
            // デバイス生体認証が利用可能かつ暗証番号登録でない場合
            if (ValidationUtils.isBiometricAvailable(this) && !registration) {
                // 生体認証を開く
                showBiometricPrompt();
                // デバイスの生体認証が利用できない場合
            } else if (isRegistered && !registration) {
                // 生体認証エラー
                showBiometricError();
            }
        }
    }

    /**
     * Request code 1 is the biometric setup started by startBiometricSetup; the result code is not
     * checked, so registration completes even if that setup is cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 生体認証設定完了時
        if (requestCode == 1) {
            // 暗証番号ログイン完了
            onFinishInputPasscode();
        }
    }


    // 入力処理
    @Override
    public void onInputPasscode(int buttonId) {
        // The delete key drops the last digit and is ignored on empty input; any other button id
        // is a string resource whose text is appended, e.g. "12" plus a key reading "3" gives
        // "123".
        if (buttonId == R.string.login_passcode_delete) {
            // 文字数が0の場合処理しない
            if (inputPasscode.length() != 0) {
                // 一文字削除
                inputPasscode = inputPasscode.substring(0, inputPasscode.length() - 1);
            }
        } else {
            // 押下ボタンが表す文字を追加
            inputPasscode += getResources().getString(buttonId);

            if (inputPasscode.length() == 4) {
                // If no hash is held, the entry is hashed into confirmPasscode, the titles switch
                // to the confirm step and the input is cleared. A matching hash resets the wrong
                // count, saves the hash and the PASSCODE login type, then opens biometric setup
                // when registering on a capable device, or finishes. A mismatch outside
                // registration increments the wrong count and, at the limit, shows the over-limit
                // dialog; otherwise it shows the error dialog.
                checkPasscode();
            }
        }
        // 入力文字数をフラグメントに通知
        passcodeFragment.updatePasscodeImage(inputPasscode);
    }


    // 戻るボタン押下時の処理
    @Override
    public void onBackPressed() {

        // 戻る確認ダイアログ表示フラグ
        boolean showFlg = getIntent().getBooleanExtra("KEY_BACK_DIALOG", false);
        // KEY_BACK_DIALOG asks for confirmation before leaving; MyPage registration blocks leaving
        // entirely.
        if (showFlg) {
            // マイページに戻るダイアログを表示
            AlertDialogFragment.newInstanceWithConfig(DialogType.CONFILM_MYPAGE_BACK, true,
                    new AlertDialogFragment.Callback() {
                        @Override
                        public void onClickPositive() {
                            // OKボタンで戻る
                            finishWithBack();
                        }

                    }).show(getSupportFragmentManager(), "");
            // ユーザ操作禁止の場合
        } else if (mypageRegistStart) {
            // 何もしない

            // その他の場合
        } else {
            // 親画面に戻る
            finishWithBack();
        }
    }


    // 暗証番号処理完了
    public void onFinishInputPasscode() {
        // Registration, MyPage registration and two-factor flows only report NO_ERROR to the
        // caller and perform no login here.
        if (registration || mypageRegistStart || twoFactorAuth) {

            getIntent().putExtra("RESULT_LOGIN_ERROR", LoginError.NO_ERROR);

            setResult(Activity.RESULT_OK, getIntent());
            finish();
            return;
        }

        final LoginPreferences loginPreferences = new LoginPreferences(getApplicationContext());

        // 既存ID・パスワードを使ってログインする場合
        if (existLogin) {

            // ログイン実行
            final LoginController loginController = new LoginController(this);
            // Logs in with the stored ID for initScreen; the callback hands back the saved login
            // status, the redirect URL and the error code.
            loginController.loginWithStoredId(initScreen, false, new LoginController.LoginCallback() {
                @Override
                public void onComplete(LoginError errorCode, String redirectUrl) {
                    getIntent().putExtra("RESULT_LOGIN_STATUS", loginPreferences.getLoginStatus());
                    getIntent().putExtra("RESULT_LOGIN_URL", redirectUrl);
                    getIntent().putExtra("RESULT_LOGIN_ERROR", errorCode);

                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                }
            });

        } else {
            // With openMypage the stored credentials are sent to the login API; without it the
            // user is marked logged in locally and no request is made.
            if (openMypage) {

                // This NO_ERROR is replaced by the callback's error code before the result is set.
                getIntent().putExtra("RESULT_LOGIN_ERROR", LoginError.NO_ERROR);

                // ログイン実行（API版）
                final LoginController loginController = new LoginController(this);
                loginController.loginWithStoredCredentials(new LoginController.LoginCallback() {
                    @Override
                    public void onComplete(LoginError errorCode) {

                        // The logged-in flag is set only on success, yet the result is still
                        // RESULT_OK, so the caller must read RESULT_LOGIN_ERROR to tell success
                        // from failure.
                        if (errorCode == LoginError.NO_ERROR) {
                            loginPreferences.setLoggedIn(true);
                        }

                        getIntent().putExtra("RESULT_LOGIN_STATUS", loginPreferences.getLoginStatus());
                        getIntent().putExtra("RESULT_LOGIN_ERROR", errorCode);

                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                });

            } else {

                loginPreferences.setLoggedIn(true);
                getIntent().putExtra("RESULT_LOGIN_ERROR", LoginError.NO_ERROR);

                // マイページを開かずリターン
                getIntent().putExtra("RESULT_LOGIN_STATUS", loginPreferences.getLoginStatus());
                getIntent().putExtra("RESULT_LOGIN_ERROR", LoginError.NO_ERROR);

                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        }
    }


    // 暗証番号確認処理
    private void checkPasscode() {
        // 確認暗証番号が登録されていない場合
        if (confirmPasscode.isEmpty()) {
            // PasscodeFragmentの表示内容を更新
            passcodeFragment.updateTitles(false);
            // 入力した暗証番号をハッシュ化して登録
            confirmPasscode = passcodeManager.hashPassword(inputPasscode);
            // 入力済みの暗証番号を初期化
            inputPasscode = "";
            // 登録済みの暗証番号とハッシュ化した入力暗証番号で、暗証番号が一致する場合
        } else if (passcodeManager.hashPassword(inputPasscode).equals(confirmPasscode)) {
            // 暗証番号の間違った回数をリセット
            passcodeManager.resetCount();

            // ユーザ設定保持クラスのインスタンス取得
            LoginPreferences loginPreferences = new LoginPreferences(getApplicationContext());

            // 暗証番号ログインタイプを設定
            loginPreferences.setLoginType(LoginType.PASSCODE);

            // 暗証番号をハッシュ化して保持
            passcodeManager.setB003Value(passcodeManager.hashPassword(inputPasscode));

            // 暗証番号登録時かつ、生体認証が利用可能な場合
            if (registration && ValidationUtils.isBiometricAvailable(this)) {
                // 生体認証設定画面を開く
                startBiometricSetup();

            } else {
                // 暗証番号登録時の場合
                if (registration) {
                    // 生体認証は未登録で設定
                    loginPreferences.setBiometricSetting(false);
                }
                // 完了処理
                onFinishInputPasscode();
            }
        } else {
            // 暗証番号登録ではない場合
            if (!registration) {
                // 暗証番号の間違った回数をインクリメント
                passcodeManager.incrementCount();
                // 間違えた回数が上限に達した場合
                if (passcodeManager.hasReachedLimit()) {
                    // 入力回数超過のダイアログ表示
                    showPasscodeOver();
                    // Returns so the ordinary error dialog is not shown on top of the over-limit
                    // dialog.
                    return;
                }
            }
            // 暗証番号エラーのダイアログ表示
            showPasscodeError();
        }
    }

    // 初期状態のフラグメントをセットする
    private void showPasscodeFragment() {
        // パスコードフラグメントを作る
        passcodeFragment = new PasscodeFragment();
        // フラグメント処理から、トランザクション（変更処理）を使う時に取得
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // フラグメントを変更コンテナに入れ、id固定しておく
        transaction.add(R.id.contents_container, passcodeFragment, String.valueOf(721));

        // トランザクション終了
        transaction.commit();
    }

    private void startBiometricSetup() {
        // 生体認証設定画面を開く
        Intent intent = new Intent(getApplicationContext(), BiometricAuthenticationSetupActivity.class);
        // Request code 1 is what onActivityResult waits for before finishing.
        startActivityForResult(intent, 1);
    }

    /**
     * 生体認証画面表示制御
     */
    private void showBiometricPrompt() {
        Executor executor = ContextCompat.getMainExecutor(this);

        // Callbacks run on the main thread; errors and failed matches only call super, so after a
        // dismissed or failed prompt the keypad stays usable, while success marks the login
        // completed and takes the same finish path as a correct passcode.
        final BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(
                    BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                // ユーザ設定保持クラスのインスタンス取得
                LoginPreferences preferences = new LoginPreferences(getApplicationContext());

                // ログイン完了ステータスを設定
                preferences.setLoginStatus(LoginStatus.LOGIN_COMPLETED);

                // 暗証番号ログイン完了
                onFinishInputPasscode();
            }
        });

        // No confirmation tap is required after a match; the negative button text is set because
        // the androidx builder requires one when device credentials are not allowed.
        BiometricPrompt.PromptInfo promptInfo = new
                BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometric_authentication_title))
                .setSubtitle(getString(R.string.biometric_authentication_information))
                .setNegativeButtonText(getString(R.string.biometric_authentication_button_cancel))
                .setConfirmationRequired(false)
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    // メニューバーを表示する
    private void setupToolbar() {

        // マイページ登録開始フラグ = ON の場合
        if (mypageRegistStart) {
            // 処理しない
            return;
        }

        // メニューバーを表示する
        showToolbar(true);

        // Only reached outside MyPage registration; the back icon goes through onBackPressed so
        // the same dialog and blocking rules apply.
        setToolbarBackIcon(R.drawable.white_left);
        setToolbarBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    // 戻るボタン押下時の処理
    private void finishWithBack() {
        Intent intent = getIntent();
        // The result code is always RESULT_OK, so callers detect going back from LoginError.BACK
        // in the extras.
        intent.putExtra("RESULT_LOGIN_ERROR", LoginError.BACK);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // 生体認証エラー
    private void showBiometricError() {
        // Shown when biometrics are registered but the device cannot use them now; OK does
        // nothing, leaving passcode entry as the way in.
        showDialogInResumedStatus(AlertDialogFragment.newInstance(
                getString(R.string.biometric_authentication_error_title),
                "OK",
                null,
                null,
                true,
                new AlertDialogFragment.Callback() {
                    @Override
                    public void onClickPositive() {
                    }
                }
        ));
    }

    // 暗証番号エラー
    private void showPasscodeError() {
        AlertDialogFragment.newInstanceWithConfig(DialogType.PASSCODE_INPUT_ERROR, true, new AlertDialogFragment.Callback() {
            @Override
            public void onClickPositive() {
                // Resets the titles and clears the typed digits; when registering it also drops
                // the first entry's hash, so the user restarts with a new first entry.
                passcodeFragment.updateTitles(true);
                inputPasscode = "";
                if (registration) {
                    confirmPasscode = "";
                }
                passcodeFragment.updatePasscodeImage(inputPasscode);
            }
        }).show(getSupportFragmentManager(), "");
    }

    // 暗証番号の入力回数超過時、IDパスワードで入力させるダイアログの処理
    private void showPasscodeOver() {

        // Shown once the wrong count reaches its limit; dismissing it resets the count, clears the
        // stored hash, sets the login type to IDPW and finishes with PASSCODE_MISMATCH.
        AlertDialogFragment.newInstanceWithConfig(DialogType.PASSCODE_INPUT_OVER, true,
                new AlertDialogFragment.Callback() {
                    @Override
                    public void onDismiss() {
                        // 暗証番号の間違った回数をリセット
                        passcodeManager.resetCount();
                        // 暗証番号をリセット
                        passcodeManager.setB003Value("");
                        // ユーザ設定保持クラスのインスタンス取得
                        LoginPreferences loginPrefs = new LoginPreferences(getApplicationContext());
                        // ログインタイプをIDパスワードに設定
                        loginPrefs.setLoginType(LoginType.IDPW);
                        finishWithPasscodeMismatch();
                    }
                }).show(getSupportFragmentManager(), "");
    }

    private void finishWithPasscodeMismatch() {
        setResult(Activity.RESULT_OK, getIntent());
        getIntent().putExtra("RESULT_LOGIN_ERROR", LoginError.PASSCODE_MISMATCH);
        finish();
    }
}
