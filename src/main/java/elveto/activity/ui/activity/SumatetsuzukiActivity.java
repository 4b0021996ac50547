package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.MypageRegistFragment;
import app.fragment.ProcedureWebFragment;
import app.location.SettingsStore;
import app.login.LoginController;
import app.preference.LoginPreferences;
import app.util.DisasterLog;

import login.LoginError;
import model.LoginStatus;
import model.LoginType;

import elveto.activity.R;

/**
 * Procedure screen, opened from a web page link (DeepLinkRouter, transition type 6). Loads the
 * procedure page (KEY_WEB_VIEW_SCHEME_URL) in ProcedureWebFragment. When the page asks for the
 * my-page registration start, MypageRegistFragment is shown on top (KEY_SUMAKIDOU_MPFLG "1" shows
 * its ID/password form at once); it continues without my page or logs in first.
 */
public class SumatetsuzukiActivity extends BaseActivity_new implements MypageRegistFragment.ProcedureListener {

    public static final int REQUESTCODE_LOGIN = 0;
    public static final int REQUESTCODE_LOGIN_TYPE_SELECT = 1;

    private String mypageFlag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisasterLog.logEnter();

        setContentView(R.layout.activity_base_new);

        mypageFlag = getIntent().getStringExtra("KEY_SUMAKIDOU_MPFLG");

        setTopLayoutBackground(R.color.background_color_blue);
        if (savedInstanceState == null) {
            showProcedureFragment();
        }
    }

    private void showProcedureFragment() {
        Fragment fragment = new ProcedureWebFragment();
        Bundle args = new Bundle();
        args.putString("KEY_URL", getIntent().getStringExtra("KEY_WEB_VIEW_SCHEME_URL"));
        fragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.contents_container, fragment, ProcedureWebFragment.class.getSimpleName());
        transaction.commit();
    }

    /**
     * Shows the my-page registration start over the procedure page. Back returns to the page.
     */
    public void moveMypageRegisterStartActivity() {
        Fragment fragment = new MypageRegistFragment();
        Bundle args = new Bundle();
        args.putString("KEY_MPFLG", mypageFlag);
        fragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contents_container, fragment, MypageRegistFragment.class.getSimpleName());
        transaction.addToBackStack(MypageRegistFragment.class.getSimpleName());
        transaction.commit();
    }

    /**
     * Continue the procedure without my page: back to the procedure page.
     */
    @Override
    public void onProcedureClick() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Continue the procedure with my page: log in with the typed ID and password, then go back to
     * the procedure page. Credential errors clear the password and keep the form.
     */
    @Override
    public void onProcedureOnMypageClick(String userId, String password) {
        LoginController controller = new LoginController(this);
        controller.loginDirect(userId, password, new LoginController.LoginCallback() {
            @Override
            public void onComplete(LoginError error) {
                switch (error) {
                    case NO_ERROR:
                        LoginPreferences loginPrefs = new LoginPreferences(getApplicationContext());
                        loginPrefs.setLoginStatus(LoginStatus.LOGIN_COMPLETED);
                        loginPrefs.setLoggedIn(true);
                        getSupportFragmentManager().popBackStack();
                        break;
                    case PASSWORD_MISMATCH:
                    case PASSWORD_CHANGED:
                    case ACCOUNT_LOCK:
                    case ACCOUNT_PERMANENT_LOCK:
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contents_container);
                        if (fragment instanceof MypageRegistFragment) {
                            ((MypageRegistFragment) fragment).clearPassword();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The procedure finished while not logged in.
     */
    public void moveLoginActivity() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.putExtra(LoginActivity.KEY_OPEN_MYPAGE, true);
        intent.putExtra("BackEnabled", true);
        startActivityForResult(intent, REQUESTCODE_LOGIN);
    }

    /**
     * The procedure finished while logged in with no login type chosen yet.
     */
    public void moveLoginTypeSelectActivity() {
        Intent intent = new Intent(getApplicationContext(), LoginTypeSelectActivity.class);
        intent.putExtra("MypageRegistered", true);
        intent.putExtra("BackEnabled", false);
        startActivityForResult(intent, REQUESTCODE_LOGIN_TYPE_SELECT);
    }

    /**
     * The procedure is done: back to the Procedure tab of the home screen.
     */
    public void moveNext() {
        DisasterLog.logEnter();
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.putExtra(HomeActivity.KEY_TAB_ITEM, HomeActivity.TabItem.Procedure);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE_LOGIN: {
                LoginError loginError = (data != null) ? (LoginError) data.getSerializableExtra(LoginActivity.RESULT_LOGIN_ERROR) : null;
                if (loginError == null) {
                    return;
                }
                // Only a completed login goes on as if the procedure had finished logged in. A
                // temporary account is cleared and restarts at the confirm screen; anything else
                // stays on the procedure page.
                switch (loginError) {
                    case NO_ERROR:
                        LoginPreferences loginPrefs = new LoginPreferences(getApplicationContext());
                        loginPrefs.setLoginStatus(LoginStatus.LOGIN_COMPLETED);
                        if (loginPrefs.getLoginType() == LoginType.INIT) {
                            moveLoginTypeSelectActivity();
                        } else {
                            moveNext();
                        }
                        break;
                    case TEMPORARY_ACCOUNT:
                        new LoginPreferences(getApplicationContext()).clear();
                        SettingsStore.getInstance(getApplicationContext()).setLastLoginDate("");
                        Intent confirmIntent = new Intent(getApplicationContext(), MypageRegistConfirmActivity.class);
                        confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(confirmIntent);
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            }
            case REQUESTCODE_LOGIN_TYPE_SELECT:
                moveNext();
                break;
            default:
                break;
        }
    }
}
