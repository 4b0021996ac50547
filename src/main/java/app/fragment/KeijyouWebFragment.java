package app.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.account.LoginCredentials;
import login.LoginError;
import model.LoginStatus;
import app.analytics.Analytics;
import app.dialog.ProgressDialogFragment;
import app.location.SettingsStore;
import app.login.LoginController;
import app.preference.LoginPreferences;
import app.util.DisasterLog;

import java.util.List;
import java.util.Set;

import elveto.activity.ui.activity.BaseActivity_new;
import elveto.activity.ui.activity.KeijyouActivity;
import elveto.activity.ui.activity.MypageRegistConfirmActivity;

public class KeijyouWebFragment extends BaseWebViewFragment {

    /**
     * Host activity cast in onCreateView; the navigation and login calls below go through it, so
     * the host must be a KeijyouActivity.
     */
    private KeijyouActivity activity;
    private LoginPreferences sessionManager = null;
    /**
     * password and mailAddress persist across register links. Only a mail link triggers
     * handleRegisterParams, so a pass link must arrive first for doLogin to run.
     */
    private String password = null;
    private String mailAddress = null;
    /**
     * tel URI held while CALL_PHONE is requested, opened when the result grants it.
     */
    private Uri pendingUri = null;

    private static final int PERMISSION_REQUEST_CODE_CALL_PHONE = 1;

    @Override
    protected boolean shouldOverrideUrl(WebView view, Uri url) {
        // true stops the WebView from loading the link itself.
        return handleUrl(url);
    }

    @Override
    protected void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        // The shared progress dialog is shown at page start and closed on finish or error.
        ProgressDialogFragment.showProgress(getActivity());
    }

    @Override
    protected void onPageLoaded(WebView view, String url) {
        ProgressDialogFragment.dismissProgress();
    }

    @Override
    protected void onLoadError() {
        ProgressDialogFragment.dismissProgress();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (KeijyouActivity) getActivity();
        sessionManager = new LoginPreferences(activity.getApplicationContext());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes cookies to persistent storage so the web session survives the pause.
        CookieManager.getInstance().flush();
    }

    @Override
    public void onResume() {
        super.onResume();
        DisasterLog.logEnter();

        Analytics.trackScreen(getActivity().getApplicationContext(), "h7_10");
    }

    /**
     * URLの内容に応じた処理を行います
     *
     * @return 後続の処理を抑制する場合はtrue　するのはfalse
     */
    private boolean handleUrl(Uri uri) {

        // Scheme matching uses exact equals. A tel link returns true whether it opens now or waits
        // for the permission request.
        try {
            if ("tel".equals(uri.getScheme())) {
                if (hasCallPermission()) {
                    openUri(uri);
                } else {
                    pendingUri = uri;
                    requestCallPermission();
                }
                return true;
            } else if ("mailto".equals(uri.getScheme())) {
                // Without a host activity the mail link is dropped but still consumed.
                BaseActivity_new parentActivity = ((BaseActivity_new) getActivity());
                if (parentActivity != null) {
                    parentActivity.sendEmailByScheme(uri);
                }
                return true;
            } else if ("mobakeijyou".equals(uri.getScheme()) && "register".equals(uri.getHost())) {
                // 本登録用のパラメータ(pass / mail)を受け取る
                Set<String> set = uri.getQueryParameterNames();
                // Exactly one query name is required. For example, ?pass=abc stores the password,
                // and ?mail=x stores the mail address and continues to registration, but
                // ?pass=a&mail=b has two names and is ignored. A repeated name such as
                // ?mail=a&mail=b gives two values and is ignored too, yet every register link
                // returns true.
                if (set != null && set.size() == 1) {
                    String key = set.iterator().next();
                    if (key.equals("pass")) {
                        List<String> list = uri.getQueryParameters(key);
                        if (list != null && list.size() == 1) {
                            String value = list.get(0);
                            if (value != null) {
                                password = value;
                            }
                        }
                    } else if (key.equals("mail")) {
                        List<String> list = uri.getQueryParameters(key);
                        if (list != null && list.size() == 1) {
                            String value = list.get(0);
                            if (value != null) {
                                mailAddress = value;
                                handleRegisterParams();
                            }
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {
            // Any exception is logged and the link falls through to false, so the WebView loads it
            // normally.
            DisasterLog.logError(e.getMessage());
        }

        return false;
    }

    /**
     * 電話発信の権限があるか
     */
    private boolean hasCallPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; a denial keeps pendingUri until a later tel link
        // replaces it.
        if (requestCode == PERMISSION_REQUEST_CODE_CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openUri(pendingUri);
            }
        }
    }

    private boolean hasLoginCredentials() {
        // Both must be non-null and non-empty, so an empty pass value counts as missing.
        if (password != null && !password.isEmpty()
                && mailAddress != null && !mailAddress.isEmpty()) {
            return true;
        }
        return false;
    }

    private void handleRegisterParams() {
        SettingsStore settingsStore = new SettingsStore(getContext());
        // A mail address that differs from the stored B001 value resets the last login date to an
        // empty string; the session is cleared either way.
        if (!mailAddress.equals(settingsStore.getB001Value())) {
            SettingsStore.getInstance(getContext()).setLastLoginDate("");
        }
        // セッションを破棄しておく
        sessionManager.clearSession();

        // Without a password the user is sent to the login screen, which receives the mail
        // address.
        if (!hasLoginCredentials()) {

            activity.moveLoginActivity(mailAddress);
        } else {
            // log in when both credentials are present
            doLogin();
        }
    }

    private void requestCallPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CODE_CALL_PHONE);
    }

    /**
     * メールアドレスとパスワードでログインを試みる
     */
    private void doLogin() {
        LoginCredentials credentials = new LoginCredentials();
        credentials.setLoginId(mailAddress);
        credentials.setPassword(password);
        // The progress dialog is shown before the direct login with the stored mail address and
        // password.
        ProgressDialogFragment.showProgress(activity);
        LoginController controller = new LoginController(activity);
        controller.loginDirect(mailAddress, password, new LoginController.LoginCallback() {
            @Override
            public void onComplete(LoginError error) {
                // Success marks the login completed and goes on with true, while SYSID_GET_FAIL
                // and OTHER_ERROR go on with false. Password and lock errors return to the login
                // screen. A temporary account clears the session and last login date and opens the
                // registration confirmation screen.
                switch (error) {
                    case NO_ERROR:
                        // ログイン状態を更新
                        sessionManager.setLoginStatus(LoginStatus.LOGIN_COMPLETED);
                        activity.moveLoginTypeSelectActivity(true);
                        break;
                    case SYSID_GET_FAIL:
                    case OTHER_ERROR:
                        // ログインは失敗しましたが次へ
                        activity.moveLoginTypeSelectActivity(false);
                        break;
                    case PASSWORD_MISMATCH:
                    case PASSWORD_CHANGED:
                    case ACCOUNT_LOCK:
                    case ACCOUNT_PERMANENT_LOCK:
                        // ログイン画面へ遷移
                        activity.moveLoginActivity(mailAddress);
                        break;
                    case TEMPORARY_ACCOUNT:
                        // セッションを破棄しておく
                        new LoginPreferences(activity.getApplicationContext()).clearSession();
                        // ログイン最終日を初期化
                        SettingsStore.getInstance(activity.getApplicationContext()).setLastLoginDate("");
                        // 本登録確認画面へ
                        Intent intent = new Intent(activity.getApplicationContext(), MypageRegistConfirmActivity.class);
                        // NEW_TASK with CLEAR_TOP starts the confirmation screen, and the host
                        // finishes so it is not returned to.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                        break;
                }
            }
        });
    }

    private void openUri(Uri uri) {
        // Hands the URI to whatever activity handles ACTION_VIEW for it.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
