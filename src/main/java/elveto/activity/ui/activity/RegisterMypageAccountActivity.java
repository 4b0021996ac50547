package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.device.CodeStore;
import app.fragment.MypageAccountFragment;
import app.location.SettingsStore;
import app.login.LoginController;
import app.prefs.AppPrefs;
import app.preference.LoginPreferences;
import app.util.DisasterLog;
import app.util.ValidationUtils;

import login.LoginError;
import model.LoginStatus;

import elveto.activity.R;

/**
 * Sign-up screen. Hosts MypageAccountFragment, the my-page account registration page, and moves
 * on to the login once the page reports the registration (mobamypagenew://register) or asks for
 * two-factor authentication (mobamypagenew://twofactorauth).
 * Extras: ServerDate (fetched by every caller), MypageAccountUrl (optional page to open),
 * BackEnabled.
 */
public class RegisterMypageAccountActivity extends BaseActivity_new {

    public static final int REQUESTCODE_LOGIN_TYPE_SELECT = 1;

    private String serverDate = null;

    /**
     * Back works only when the caller passed BackEnabled=true (the confirm screen and the
     * not-logged-in screen stay underneath). Started from the splash, back is dropped.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("BackEnabled", false)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisasterLog.logEnter();

        setContentView(R.layout.activity_base_new);

        serverDate = getIntent().getStringExtra("ServerDate");

        setTopLayoutBackground(R.color.background_color_blue);
        if (savedInstanceState == null) {
            showAccountFragment();
        }
    }

    private void showAccountFragment() {
        Fragment fragment = new MypageAccountFragment();
        Bundle args = new Bundle();
        // Without the MypageAccountUrl extra the value is null and the fragment opens its default
        // registration page.
        args.putString("MypageAccountUrl", getIntent().getStringExtra("MypageAccountUrl"));
        fragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.contents_container, fragment, MypageAccountFragment.class.getSimpleName());
        transaction.commit();
    }

    /**
     * The page finished the registration without handing over the credentials. The login then
     * runs from the confirm screen, with the new user ID filled in when the page gave one.
     * FLG_MYPAGE_REGIST_START travels with the extras to the passcode screen, which then only
     * confirms the passcode.
     */
    public void moveLoginActivity(String userId) {
        Intent intent = new Intent(getApplicationContext(), MypageRegistConfirmActivity.class);
        intent.putExtra(MypageRegistConfirmActivity.KEY_START_LOGIN, true);
        intent.putExtra("FLG_MYPAGE_REGIST_START", true);
        if (ValidationUtils.isNonEmpty(userId)) {
            intent.putExtra(LoginActivity.KEY_USERID, userId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The page asks for two-factor authentication. The confirm screen starts it and passes its
     * extras on, so the server date fetched before this screen is reused there.
     */
    public void moveTwoFactorAuth() {
        Intent intent = new Intent(getApplicationContext(), MypageRegistConfirmActivity.class);
        intent.putExtra(MypageRegistConfirmActivity.KEY_START_TWO_FACTOR_AUTH, true);
        intent.putExtra(MypageRegistConfirmActivity.KEY_START_LOGIN, true);
        intent.putExtra("ServerDate", serverDate);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The page handed over the new account's mail address and password: log in with them at once.
     * A failed login falls back to the login screen with the address filled in.
     */
    public void startLoginForAppLaunch(String mail, String pass) {
        LoginController controller = new LoginController(this);
        controller.loginDirect(mail, pass, new LoginController.LoginCallback() {
            @Override
            public void onComplete(LoginError error) {
                if (error != LoginError.NO_ERROR) {
                    moveLoginActivity(mail);
                    return;
                }
                new LoginPreferences(getApplicationContext()).setLoginStatus(LoginStatus.LOGIN_COMPLETED);
                AppPrefs.putBoolean(getApplicationContext(), "InsuranceDetailAuthstatus", true);
                // The server date fetched before this screen becomes the last login date.
                if (serverDate != null) {
                    SettingsStore.getInstance(getApplicationContext()).setLastLoginDate(serverDate);
                }
                moveLoginTypeSelectActivity();
            }
        });
    }

    private void moveLoginTypeSelectActivity() {
        Intent intent = new Intent(getApplicationContext(), LoginTypeSelectActivity.class);
        intent.putExtra("MypageRegistered", true);
        intent.putExtra("BackEnabled", false);
        startActivityForResult(intent, REQUESTCODE_LOGIN_TYPE_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_LOGIN_TYPE_SELECT) {
            moveNext();
        }
    }

    /**
     * Same next screen as after the login on the confirm screen: notification setup, or the phone
     * number confirmation first when no number is stored and the menu is not hidden.
     */
    private void moveNext() {
        DisasterLog.logEnter();
        Intent intent = new Intent(getApplicationContext(), NotificationSetupActivity.class);
        if (!AppPrefs.getBoolean(getApplicationContext(), "HideMenu")) {
            CodeStore codeStore = new CodeStore(getApplicationContext());
            if (codeStore.areBothEmpty(codeStore.getC003Value(), codeStore.getC004Value())) {
                intent = new Intent(getApplicationContext(), PhoneNumberSetConfirmActivity.class);
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
