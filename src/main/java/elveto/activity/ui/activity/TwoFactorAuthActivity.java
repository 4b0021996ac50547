/*
 * Runs a two-step login screen. It opens on a guidance fragment. When the menu callback reports
 * position 761, it gets a server date, from the launch intent or a network request, and chooses
 * what to prefill in the MFA input fragment from saved login preferences, possibly going through
 * the passcode activity first. When the callback reports position 762, it either opens
 * LoginActivity directly or first confirms the user ID with Malogin2Request, recording in
 * userIdChanged whether saved login data was cleared. Results from LoginActivity and the passcode
 * screen come back through onActivityResult, which either reopens the input fragment or passes the
 * outcome to the caller with RESULT_OK.
 */
package elveto.activity.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import api.ApiRequest;
import api.ApiRequest.RequestCallback;
import app.callbacks.MenuItemClickListener;
import app.ui.binding.ActivityBaseNewBinding;
import app.dialog.AlertDialogFragment;
import app.dialog.AlertDialogFragment.Callback;
import app.dialog.DialogType;
import app.fragment.MfaLoginFragment;
import app.fragment.TwoFactorGuidanceFragment;
import kotlin.UninitializedPropertyAccessException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import login.LoginError;
import model.LoginType;
import app.preference.LoginPreferences;
import app.mypage.request.GetServerDateRequest;
import app.mypage.request.Malogin2Request;
import app.location.SettingsStore;
import app.util.DisasterLog;

import java.io.Serializable;

import elveto.activity.R;

/***
 * セキュリティ強化版ログイン画面のメインアクティビティ.
 * ログイン画面などのフラグメントをスイッチする.
 */
public final class TwoFactorAuthActivity extends BaseActivity_new implements MenuItemClickListener {

    /**
     * Same string the passcode launch in loginWithServerDate uses as a literal when it puts the
     * extra with the value true.
     */
    public static final String KEY_TWO_FACTOR_AUTH = "KEY_TWO_FACTOR_AUTH";

    /**
     * Static holder with no members besides its constructors, built through the marker constructor
     * with null.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Set once in onCreate; every reader throws UninitializedPropertyAccessException while it is
     * still null.
     */
    private ActivityBaseNewBinding binding;

    /**
     * Set by loginCallBack when the ID returned by Malogin2Request differs from the saved one, and
     * read when request code 1 returns. The path that skips Malogin2Request leaves it unchanged.
     */
    private boolean userIdChanged;


    /* ===========================================
     * Request
     *  =========================================== */

    private void requestServerDate(final RequestCallback apiCallBack) {
        // The response comes back through the given callback: apiCallBack, whether the call comes
        // from position 761 or from the retry button of the network error dialog.
        new GetServerDateRequest(getApplicationContext()).execute(apiCallBack);
    }

    /**
     * Chooses what to prefill, in this order: a KEY_USERID extra wins even over a saved login;
     * with no saved login nothing is prefilled; AUTO fills ID and password from SettingsStore;
     * PASSCODE hands off to the passcode activity and prefills later in onActivityResult; IDPW
     * with the save-ID box checked fills only the ID.
     */
    private final void loginWithServerDate(String serverDate) {
        //サーバ時刻取得成功時の処理は以下の通り
        //ユーザーIDが渡された場合
        if (getIntent().hasExtra("KEY_USERID")) {
            String extraKeyUserId = getIntent().getStringExtra("KEY_USERID");
            // No password is prefilled on this path, even when an AUTO login is saved.
            showInputFragment(serverDate, extraKeyUserId, null);
            return;
        }

        LoginPreferences loginModel = new LoginPreferences(getApplicationContext());
        if (!loginModel.hasSavedLogin()) {
            showInputFragment(serverDate, null, null);
            return;
        }
        LoginType preferredLoginType = loginModel.getLoginType();
        if (preferredLoginType == LoginType.AUTO) {
            SettingsStore settingsStore = new SettingsStore(getApplicationContext());
            showInputFragment(serverDate, settingsStore.getB001Value(), settingsStore.getPassword());
            return;
        }
        if (preferredLoginType == LoginType.PASSCODE) {
            Intent passcodeActivity = new Intent(this, LoginTypePasscodeActivity.class);
            passcodeActivity.putExtra("ServerDate", serverDate);
            passcodeActivity.putExtra("KEY_TWO_FACTOR_AUTH", true);
            // Request code 2 is handled in onActivityResult, which reads the date back from the
            // result's ServerDate extra and uses an empty string when it is missing.
            startActivityForResult(passcodeActivity, 2);
            return;
        }
        // IDPW without the save-ID check, and any other login type, falls through to the empty
        // form below.
        if (preferredLoginType == LoginType.IDPW && loginModel.getIdSaveCheck()) {
            showInputFragment(serverDate, new SettingsStore(getApplicationContext()).getB001Value(), null);
            return;
        }
        showInputFragment(serverDate, null, null);
    }

    /**
     * Handles the server date response. A network failure, a non-200 status and an empty date all
     * lead to the retry dialog, so the flow does not go on without a date.
     */
    private final RequestCallback apiCallBack = new RequestCallback() {
        @Override
        public void networkError() {
            showNetworkErrorDialog();
        }

        @Override
        public void success(ApiRequest baseModel) {
            Intrinsics.checkNotNullParameter(baseModel, "baseModel");
            GetServerDateRequest getServerDateRequest = (GetServerDateRequest) baseModel;
            final int resultCode = getServerDateRequest.getStatusCode();
            final String serverDate = getServerDateRequest.getDateHolder().getDatetime();

            DisasterLog.logDebugWithTag("TwoFactorAuthActivity", "server date:" + serverDate);

            // Example: status 200 with an empty date string still shows the error dialog, because
            // TextUtils.isEmpty treats null and an empty string alike.
            if (200 != resultCode || TextUtils.isEmpty(serverDate)) {
                showNetworkErrorDialog();
                return;
            }

            // Cannot fail here, since the isEmpty check above already ruled out null.
            Intrinsics.checkNotNull(serverDate);
            loginWithServerDate(serverDate);
        }
    };

    /**
     * Forwards the input fragment's arguments under KEY_TWO_FACTOR_AUTH_INFO and copies all extras
     * of this activity's launch intent, so flags such as KEY_START_LOGIN reach LoginActivity as
     * well. Request code 1 routes its result to onActivityResult.
     */
    private final void startLoginActivity(Bundle bundle) {
        Context applicationContext = getApplicationContext();
        Intent intent = new Intent(applicationContext, LoginActivity.class);
        intent.putExtra("KEY_TWO_FACTOR_AUTH_INFO", bundle);
        intent.putExtras(getIntent()); // pass extras to activity
        startActivityForResult(intent, 1);
    }

    /**
     * Any failure here, whether a network error or an empty user ID, ends the activity with
     * SYSID_GET_FAIL instead of offering a retry.
     */
    private final RequestCallback loginCallBack = new RequestCallback() {
        @Override
        public void networkError() {
            finishWithSysidError();
        }

        @Override
        public void success(ApiRequest baseModel) {
            Intrinsics.checkNotNullParameter(baseModel, "baseModel");
            Malogin2Request malogin2Request = (Malogin2Request) baseModel;
            Context applicationContext = getApplicationContext();
            LoginPreferences loginModel = new LoginPreferences(applicationContext);
            if (TextUtils.isEmpty(malogin2Request.getResultHolder().getUserId())) {
                finishWithSysidError();
                return;
            }
            // Compared with the ID saved before this login; when they differ, the saved login
            // preferences are cleared so a previous user's settings are not kept.
            userIdChanged = !Intrinsics.areEqual(malogin2Request.getResultHolder().getUserId(), loginModel.getUserId());
            if (userIdChanged) {
                loginModel.clear();
            }
            TwoFactorAuthActivity twoFactorAuthActivity = TwoFactorAuthActivity.this;
            // Expects index 0 of the fragment list to be the MfaLoginFragment placed by
            // showInputFragment and passes on its arguments; an empty list would throw.
            twoFactorAuthActivity.startLoginActivity(((Fragment) twoFactorAuthActivity.getSupportFragmentManager().getFragments().get(0)).getArguments());
        }
    };

    /**
     * Request code 1 (LoginActivity) always ends this activity, sometimes after adding a flag to
     * the returned data; request code 2 (passcode) reopens the input form unless the user backed
     * out.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Compared by identity, so only LoginError.NO_ERROR enables the flag; null data or
                // a missing extra skips it.
                if ((data != null ? data.getSerializableExtra("RESULT_LOGIN_ERROR") : null) == LoginError.NO_ERROR) {
                    // Example: the user ID changed and KEY_EXIST_LOGIN is absent, so its false
                    // default applies and KEY_NEEDS_INIT_LOGIN_TYPE is set to true on the data
                    // passed back.
                    if (userIdChanged && !data.getBooleanExtra("KEY_EXIST_LOGIN", false)) {
                        data.putExtra("KEY_NEEDS_INIT_LOGIN_TYPE", true);
                    }
                }
                break;
            case 2: {
                Serializable serializableExtra = data != null ? data.getSerializableExtra("RESULT_LOGIN_ERROR") : null;
                // A missing or wrongly typed extra becomes null, which is neither NO_ERROR nor
                // BACK and so reopens the form the same way a failed passcode does.
                LoginError loginError = serializableExtra instanceof LoginError ? (LoginError) serializableExtra : null;
                // With this fallback the fragment gets an empty ServerDate rather than null.
                String toStringResult = data != null ? data.getStringExtra("ServerDate") : null;
                if (toStringResult == null) {
                    toStringResult = "";
                }

                if (loginError == LoginError.NO_ERROR) {
                    SettingsStore deviceStore = new SettingsStore(getApplicationContext());
                    // Passcode success prefills both ID and password from SettingsStore, as an
                    // AUTO login does.
                    showInputFragment(toStringResult, deviceStore.getB001Value(), deviceStore.getPassword());
                    return;
                }
                // Any result other than success or BACK shows the form and prefills only the ID
                // when the save-ID box is checked.
                if (loginError != LoginError.BACK) {
                    LoginPreferences loginModelUser = new LoginPreferences(getApplicationContext());
                    if (loginModelUser.getIdSaveCheck()) {
                        showInputFragment(toStringResult, new SettingsStore(getApplicationContext()).getB001Value(), null);
                    } else {
                        showInputFragment(toStringResult, null, null);
                    }
                    return;
                }
                break;
            }
            default:
                return;
        }
        // Request code 1 always reaches this point, as does request code 2 when the result is
        // BACK. The received data, possibly null, is returned with RESULT_OK. Any other
        // request code returns early and leaves the activity open.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // showToolbar can hide the toolbar, and while it is hidden this method does nothing.
        ActivityBaseNewBinding activityBindingNew = this.binding;
        if (activityBindingNew == null) {
            throw new UninitializedPropertyAccessException("mBinding");
        }
        // Back only acts while the toolbar is visible; otherwise the press is
        // ignored. super is never called, so back never pops the input fragment off the back
        // stack; it ends the activity instead.
        if (activityBindingNew.layoutToolbar.getRoot().getVisibility() == View.VISIBLE) {
            // With KEY_START_LOGIN, back either reports BACK to the caller, when
            // KEY_RETURN_PREV_SCR is also present, or opens MypageRegistConfirmActivity without
            // setting any result.
            if (getIntent().hasExtra("KEY_START_LOGIN")) {
                if (getIntent().hasExtra("KEY_RETURN_PREV_SCR")) {
                    getIntent().putExtra("RESULT_LOGIN_ERROR", LoginError.BACK);
                    setResult(RESULT_OK, getIntent());
                } else {
                    startActivity(new Intent(getApplicationContext(), MypageRegistConfirmActivity.class));
                }
                finish();
                return;
            }
            // Without KEY_START_LOGIN, back reports BACK, using the launch intent with its extras
            // as the result data.
            getIntent().putExtra("RESULT_LOGIN_ERROR", LoginError.BACK);
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        var bindingNew = ActivityBaseNewBinding.inflate(getLayoutInflater());
        this.binding = bindingNew;
        if (binding == null) {
            throw new UninitializedPropertyAccessException("mBinding");
        }

        setContentView(bindingNew.getRoot());

        setupToolbar();
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragments, and adding the guidance fragment again would place a second one in the
        // container.
        if (savedInstanceState == null) {
            showInitialFragment();
        }
    }

    /**
     * For position 761, a ServerDate extra on the launch intent skips the network request;
     * otherwise the date is fetched and apiCallBack continues the flow. Other positions besides
     * 761 and 762 are ignored.
     */
    @Override
    public void onMenuItemClick(int position, Bundle data) {
        String serverDate;

        if (position == 761) {
            Intent intent = getIntent();
            if (intent != null) {
                serverDate = intent.getStringExtra("ServerDate");
            } else {
                serverDate = null;
            }
            if (serverDate != null) {
                loginWithServerDate(serverDate);
            } else {
                requestServerDate(apiCallBack);
            }
        } else {
            if (position == 762) {
                Context applicationContext = getApplicationContext();
                LoginPreferences loginModel = new LoginPreferences(applicationContext);
                if (!loginModel.hasSavedLogin()) {
                    // With no saved login, the bundle from the menu callback goes to LoginActivity
                    // as it is, and userIdChanged keeps its current value.
                    startLoginActivity(data);
                } else {
                    String twoFactorAuthId = data != null ? data.getString("KEY_TWO_FACTOR_AUTH_ID") : null;
                    // Both values are required once a login is saved; a null bundle or a missing
                    // key fails the null check and throws.
                    Intrinsics.checkNotNull(twoFactorAuthId);
                    String twoFactorAuthPassword = data != null ? data.getString("KEY_TWO_FACTOR_AUTH_PASSWORD") : null;
                    Intrinsics.checkNotNull(twoFactorAuthPassword);
                    new Malogin2Request(applicationContext, twoFactorAuthId, twoFactorAuthPassword).execute(loginCallBack);
                }
            }
        }

    }

    /**
     * Hides with GONE, so the layout takes back the toolbar's space; while it is hidden,
     * onBackPressed ignores presses.
     */
    @Override
    public void showToolbar(boolean isShow) {
        ActivityBaseNewBinding activityBindingNew = this.binding;
        if (activityBindingNew == null) {
            throw new UninitializedPropertyAccessException("mBinding");
        }
        View toolbarView = activityBindingNew.layoutToolbar.getRoot();
        int visibility;
        if (isShow) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        toolbarView.setVisibility(visibility);
    }

    /**
     * The navigation icon calls onBackPressed, so the toolbar arrow and the system back key follow
     * the same rules.
     */
    private final void setupToolbar() {
        ActivityBaseNewBinding activityBindingNew = this.binding;
        if (activityBindingNew == null) {
            throw new UninitializedPropertyAccessException("mBinding");
        }
        activityBindingNew.layoutToolbar.getRoot().setVisibility(View.VISIBLE);
        activityBindingNew.layoutToolbar.toolbar.setTitle(R.string.mfa_title_two_factor_auth);
        activityBindingNew.layoutToolbar.toolbar.setTitleTextColor(getColor(R.color.white));
        activityBindingNew.layoutToolbar.toolbar.setNavigationIcon(R.drawable.white_left);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackPressed();
            }
        };
        activityBindingNew.layoutToolbar.toolbar.setNavigationOnClickListener(onClickListener);
        // Clearing the listener keeps the hidden action button inert.
        activityBindingNew.layoutToolbar.cancelButton.setVisibility(View.GONE);
        activityBindingNew.layoutToolbar.cancelButton.setOnClickListener(null);
    }

    /**
     * The positive button retries the server date request with apiCallBack, so the dialog can
     * appear again after each failure until a date arrives.
     */
    private final void showNetworkErrorDialog() {
        Callback callback = new Callback() {
            @Override
            public void onClickPositive() {
                TwoFactorAuthActivity twoFactorAuthActivity = TwoFactorAuthActivity.this;
                twoFactorAuthActivity.requestServerDate(twoFactorAuthActivity.apiCallBack);
            }
        };

        var dialogFragment = AlertDialogFragment.newInstanceWithConfig(DialogType.SERVER_DATE_NETWORK_ERROR, false, callback);
        showDialogInResumedStatus(dialogFragment);
    }

    /**
     * The caller gets RESULT_OK here as on every other exit; the error is carried only in the
     * RESULT_LOGIN_ERROR extra, so callers must read that extra instead of the result code.
     */
    private final void finishWithSysidError() {
        getIntent().putExtra("RESULT_LOGIN_ERROR", LoginError.SYSID_GET_FAIL);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Added without a back stack entry, so it is the base content that the later replace in
     * showInputFragment removes.
     */
    private final void showInitialFragment() {
        TwoFactorGuidanceFragment guidanceFragment = new TwoFactorGuidanceFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkNotNullExpressionValue(fragmentTransaction, "supportFragmentManager.beginTransaction()");
        fragmentTransaction.add(R.id.contents_container, guidanceFragment, "721");
        fragmentTransaction.commit();
    }

    /**
     * Builds a new MfaLoginFragment on each call, replaces the container's content and adds a back
     * stack entry under tag 722. Identifier and password may be null, since several callers pass
     * null to leave a field without a value.
     */
    private final void showInputFragment(String date, String identifier, String password) {
        Bundle args = new Bundle();
        args.putString("ServerDate", date);
        args.putString("USERID", identifier);
        args.putString("Password", password);

        Fragment mfaFragment = new MfaLoginFragment();
        mfaFragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkNotNullExpressionValue(fragmentTransaction, "supportFragmentManager.beginTransaction()");
        fragmentTransaction.replace(R.id.contents_container, mfaFragment, "722");
        fragmentTransaction.addToBackStack("722");
        fragmentTransaction.commit();
    }

    /**
     * Empty holder; the public constructor ignores its marker argument and only calls the private
     * one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
