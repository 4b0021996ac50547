/*
 * Shows the login form, fills the ID and password from the hosting LoginActivity, and may replace
 * the ID with a stored value when the save-ID preference is on. A login tap trims both fields,
 * converts yen signs to backslashes, then runs validateLogin, which checks the format and then
 * either the two-factor arguments or the last login ID. Each failed check shows one
 * AlertDialogFragment and stops. Only a full pass saves the checkbox state and hands the converted
 * ID and password to the host through LoginListener. The host context must be both a LoginActivity
 * and a LoginListener, since onCreateView casts it to each.
 */
package app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;
import app.location.SettingsStore;
import app.preference.LoginPreferences;
import app.util.TextUtil;
import app.util.ValidationUtils;

import elveto.activity.R;
import elveto.activity.ui.activity.LoginActivity;

/**
 * マイページ ログイン画面を表示するフラグメント
 */
public class LoginFragment extends BaseWebFragment {
    /**
     * Callbacks the hosting context receives; onLoginClick gets the values after trimming and yen
     * conversion, not the raw field text.
     */
    public interface LoginListener {
        void onLoginClick(String loginId, String password);
        void onForgetPasswordClick();
    }

    private LoginActivity activity;
    private LoginPreferences loginPreference = null;
    private EditText userIdInput = null;
    private CheckBox saveIdCheckBox = null;
    private EditText passwordInput = null;

    /**
     * Assigned in onCreateView by casting getContext(), so the host must implement LoginListener
     * before any button is tapped.
     */
    LoginListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        activity = (LoginActivity) getActivity();
        loginPreference = new LoginPreferences(activity.getApplicationContext());
        listener = (LoginListener)getContext();

        View view = inflater.inflate(R.layout.fragment_login, parent, false);

        // ログインID
        userIdInput = (EditText) view.findViewById(R.id.editText_userId);
        userIdInput.requestFocus();
        String loginId = activity.getLoginId();
        if (TextUtil.isNotEmpty(loginId)) {
            userIdInput.setText(loginId);
        }

        // パスワード
        passwordInput = (EditText) view.findViewById(R.id.editText_password);
        String password = activity.getPassword();
        if (TextUtil.isNotEmpty(password)) {
            passwordInput.setText(password);
        }

        // ログインID保存
        saveIdCheckBox = (CheckBox) view.findViewById(R.id.userid_checkBox);
        SettingsStore settingsStore = new SettingsStore(activity.getApplicationContext());
        // Runs after the activity's ID was filled in above, so a non-empty stored value wins over
        // it; the checkbox is ticked only in this branch, where getIdSaveCheck() is already true.
        if (loginPreference.getIdSaveCheck() && TextUtil.isNotEmpty(settingsStore.getB001Value())) {
            userIdInput.setText(settingsStore.getB001Value());
            saveIdCheckBox.setChecked(loginPreference.getIdSaveCheck());
        }

        // ログインボタン
        view.findViewById(R.id.login_button).setOnClickListener(this.loginClickListener);

        // パスワードを忘れたときボタン
        view.findViewById(R.id.forget_password_button).setOnClickListener(this.forgetPasswordClickListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // 入力内容を取得
            String loginId = userIdInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();

            // 半角円をバックスラッシュに置換える
            String checkLoginId = ValidationUtils.replaceYenWithBackslash(loginId);
            String checkPassword = ValidationUtils.replaceYenWithBackslash(password);

            if (validateLogin(checkLoginId, checkPassword)) {
                listener.onLoginClick(checkLoginId, checkPassword);
            }
        }
    };

    private View.OnClickListener forgetPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onForgetPasswordClick();
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure: format errors first, then the
     * two-factor ID check when both argument keys exist, or the last-login-ID check otherwise.
     * Because || short-circuits, an empty ID skips the password checks, and a single input-error
     * dialog covers both fields.
     */
    private boolean validateLogin(String loginId, String password) {
        // IDが半角でないか空の場合
        boolean hasInputError = loginId.length() == 0
                || !ValidationUtils.isHalfWidthOnly(loginId)
                || ValidationUtils.hasSurrogateChars(loginId);

        // パスワードが半角でないか空の場合
        hasInputError = hasInputError
                || password.length() == 0
                || !ValidationUtils.isHalfWidthOnly(password)
                || ValidationUtils.hasSurrogateChars(password);

        if (hasInputError) {
            showInputError();
            return false;
        }
        // 二要素認証判定
        Bundle args = getArguments();
        // Both keys must be present for the two-factor path; with only one key, or with no
        // arguments, the last-login-ID check applies instead.
        if (args != null
                && args.containsKey("KEY_TWO_FACTOR_AUTH_ID")
                && args.containsKey("KEY_TWO_FACTOR_AUTH_PASSWORD")) {
            // Extra渡された2要素認証用ID/PWを取得
            String twoFactorAuthId = args.getString("KEY_TWO_FACTOR_AUTH_ID");
            String twoFactorAuthPw = args.getString("KEY_TWO_FACTOR_AUTH_PASSWORD");
            // 2要素認証ID、パスワードの取得に失敗した場合
            if (TextUtils.isEmpty(twoFactorAuthId) || TextUtils.isEmpty(twoFactorAuthPw)) {
                showErrorDialog(DialogType.MYPAGE_LOGIN_MFA_ACCOUNT_NOT_PASSED);
                return false;
            }
            // 取得した二要素認証IDと入力されたログインIDが違う場合
            if (!twoFactorAuthId.equals(loginId)) {
                showErrorDialog(DialogType.MYPAGE_LOGIN_MFA_ID_NOT_MATCH);
                return false;
            }
        } else {

            if (!loginPreference.matchesLastLoginId(loginId)) {
                showLastLoginIdMismatch();
                return false;
            }
        }
        // ログインID保存チェックボックス
        loginPreference.setIdSaveCheck(saveIdCheckBox.isChecked());
        return true;
    }

    /**
     * エラーダイアログを表示
     * @param dialogType ダイアログタイプ
     */
    private void showErrorDialog(DialogType dialogType) {
        AlertDialogFragment.newInstanceWithConfig(
                dialogType,
                true,
                null
        ).show(activity.getSupportFragmentManager(), "");
    }

    /**
     * パスワード入力欄をクリアする
     */
    public void clearPassword() {
        // Depends on onCreateView having run, since passwordInput is only assigned there.
        passwordInput.getEditableText().clear();
    }

    /**
     * 前回ログインIDと異なるIDでのログインの試行。
     */
    public void showLastLoginIdMismatch() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstanceWithConfig(
                DialogType.MYPAGE_LOGIN_LAST_TIME_LOGIN_ID_NOT_MATCH,
                true,
                null
        );
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * ログイン時の「ID, パスワードの入力チェックエラー」のダイアログ表示
     */
    public void showInputError() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstanceWithConfig(
                DialogType.LOGIN_INPUT_ERROR,
                true,
                null
        );
        dialog.show(activity.getSupportFragmentManager(), "");
    }

}
