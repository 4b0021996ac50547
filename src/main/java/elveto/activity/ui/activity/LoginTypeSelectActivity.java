/*
 * Lets the user pick how to log in: ID and password, passcode, or automatic login, each reported
 * by LoginTypeSelectFragment through the listener methods. ID/password and automatic login save
 * the type and finish at once. The passcode choice starts LoginTypePasscodeActivity in
 * registration mode and saves PASSCODE and finishes only when it reports NO_ERROR; any other
 * outcome leaves the selection screen shown. Every finish returns RESULT_OK with the incoming
 * intent.
 */
package elveto.activity.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.device.CodeStore;

import app.fragment.LoginTypeSelectFragment;

import login.LoginError;
import model.LoginType;

import app.preference.LoginPreferences;

import app.util.DisasterLog;

import elveto.activity.R;

/**
 * <p>ログイン種別の選択画面</p>
 *
 *
 */
public class LoginTypeSelectActivity extends BaseActivity_new implements LoginTypeSelectFragment.LoginTypeListener {

    /**
     * Request code used for the passcode registration screen and checked in onActivityResult.
     */
    private final int defaultRequestCode = 0;

    private LoginPreferences loginPreferences = null;
    private CodeStore loginRepository = null;

    private boolean mypageRegistered = false;

    /**
     * Read from the BackEnabled extra, false by default; when false the back key is ignored and no
     * toolbar back icon is set up.
     */
    private boolean backEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisasterLog.logEnter();

        setContentView(R.layout.activity_base_new);

        // 戻る操作可否フラグ
        backEnabled = getIntent().getBooleanExtra("BackEnabled", false);

        // 永続化インスタンス取得
        loginPreferences = new LoginPreferences(getApplicationContext());
        // CodeStoreインスタンス取得
        loginRepository = new CodeStore(getApplicationContext());

        // 初回表示
        if (savedInstanceState == null) {
            // 選択画面を表示
            showSelectFragment();
        }
        // ToolBar表示設定
        setupToolbar();
    }

    // バックキーを封印
    @Override
    public void onBackPressed() {
        // 戻る操作が許可されていない場合は何もしない
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    // IDPW入力でログイン設定
    @Override
    public void onIdpwInputSetting() {
        // ログインタイプを設定(IDPW)
        loginPreferences.setLoginType(LoginType.IDPW);

        // 次画面へ遷移
        moveNext();
    }

    // 暗証番号
    @Override
    public void onPasscodeLoginSetting() {
        Intent passcodeIntent = new Intent(getApplicationContext(), LoginTypePasscodeActivity.class);
        // Registration mode makes the passcode screen take a new passcode twice instead of
        // checking a stored one.
        passcodeIntent.putExtra(LoginTypePasscodeActivity.REGISTRATION, true);
        startActivityForResult(passcodeIntent, defaultRequestCode);
    }

    // Passcode結果
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (reqCode == defaultRequestCode) {
            // BACK, PASSCODE_MISMATCH and any other code fall to the default branch, so only
            // NO_ERROR moves on; the passcode screen has already saved PASSCODE, and it is saved
            // again here.
            LoginError errorCode = (LoginError) data.getSerializableExtra("RESULT_LOGIN_ERROR");
            switch (errorCode) {
                case NO_ERROR:
                    // ログインタイプをPasscodeに設定
                    loginPreferences.setLoginType(LoginType.PASSCODE);
                    // Moving to next page
                    moveNext();
                    break;
                default:
                    // 選択画面へ戻る
                    break;
            }
        }
    }


    // 自動ログインを選択
    @Override
    public void onAutoLoginSetting() {
        // ログインタイプをAutoに設定
        loginPreferences.setLoginType(LoginType.AUTO);

        // 次画面へ遷移
        moveNext();
    }

    // 選択画面を表示する
    private void showSelectFragment() {

        // マイページ登録有無
        Intent tmpIntent = getIntent();
        if (tmpIntent != null) {
            mypageRegistered = tmpIntent.getBooleanExtra("MypageRegistered", false);
        }

        // 選択画面表示
        Fragment fragment = new LoginTypeSelectFragment();

        // パラメータ 設定
        Bundle args = new Bundle();
        // Forwards the MyPage registration flag, false when the extra is absent, to the fragment.
        args.putBoolean("MypageRegistered", mypageRegistered);

        fragment.setArguments(args);

        // フォームのコンテナにフラグメントを表示
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added only on first creation; after recreation the fragment manager restores it under
        // tag 734.
        transaction.add(R.id.contents_container, fragment, String.valueOf(734));
        transaction.commit();
    }

    // ToolBar表示を設定
    private void setupToolbar() {

        // メニューバーの表示（このActivity内で表示）
        showToolbar(true);

        if (backEnabled) {
            setToolbarBackIcon(R.drawable.blue_left);
            setToolbarBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    // 次の画面へ
    private void moveNext() {
        DisasterLog.logEnter();

        // The result carries the incoming intent unchanged; the chosen login type has already been
        // saved to LoginPreferences.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }
}
