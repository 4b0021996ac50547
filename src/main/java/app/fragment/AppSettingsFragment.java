/*
 * Drives the app settings screen. onViewCreated binds each settings row of the view binding to a
 * listener field, and each listener forwards to a static handler. A handler either starts an
 * activity, hands a fixed page to openInBrowser, or passes a numeric item id to the host activity
 * through the MenuItemClickListener captured in onAttach. The login row's label follows
 * LoginPreferences, which onCreate builds and updateLoginLabel reads when the view is created and
 * again on every resume. Tapping that row while logged in asks for confirmation, then clears the
 * login data and restarts at the registration confirmation activity; while logged out it forwards
 * an item id instead.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.analytics.Analytics;

import app.callbacks.MenuItemClickListener;

import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;

import app.location.SettingsStore;

import app.preference.LoginPreferences;

import app.ui.binding.AppSettingsBinding;

import app.util.DisasterLog;
import app.util.ValidationUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import elveto.activity.R;
import elveto.activity.ui.activity.ApplicationInformationActivity;
import elveto.activity.ui.activity.DisasterInformationActivity;
import elveto.activity.ui.activity.InformationActivity;
import elveto.activity.ui.activity.MypageRegistConfirmActivity;
import elveto.activity.ui.activity.SettingsPhoneNumberActivity;
import elveto.activity.ui.activity.SettingsPushActivity;

/**
 * アプリの設定画面
 */
public final class AppSettingsFragment extends BaseWebFragment {

    public static final Companion Companion = new Companion(null);
    /**
     * Set in onAttach only when the host context implements MenuItemClickListener; it stays null
     * otherwise, and dispatchMenuItemClick then does nothing but log.
     */
    private MenuItemClickListener menuItemListener;
    /**
     * Built in onCreate and read by updateLoginLabel and the login handler, both of which throw if
     * it is still null. They rely on onCreate having run first, which the fragment lifecycle
     * ensures before onViewCreated and onResume.
     */
    private LoginPreferences loginModel;
    /**
     * Valid only between onCreateView and onDestroyView; it is cleared there so the fragment does
     * not keep the view hierarchy after its view is destroyed.
     */
    private AppSettingsBinding binding;

    /**
     * Empty holder: the public constructor taking a DefaultConstructorMarker just delegates to the
     * private one, and that is how the static Companion field is built.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Returns the binding or throws through Intrinsics.checkNotNull when it is null, so a call
     * before onCreateView or after onDestroyView fails at once instead of yielding null.
     */
    private final AppSettingsBinding getBinding() {
        AppSettingsBinding appSettingsBinding = this.binding;
        Intrinsics.checkNotNull(appSettingsBinding);
        return appSettingsBinding;
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // The conditional cast means a host that does not implement the interface leaves the
        // listener null instead of raising ClassCastException.
        this.menuItemListener = context instanceof MenuItemClickListener ? (MenuItemClickListener) context : null;
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.loginModel = new LoginPreferences(getContext());
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        this.binding = AppSettingsBinding.inflate(inflater, viewGroup, false);
        return getBinding().getRoot();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // The screen is reported on every resume, so coming back from any screen this one opened
        // counts again.
        Analytics.trackScreen(getContext(), "6_1_setting");
        // Reads the login state again here because a login or logout done on another screen
        // changes it while this fragment is paused.
        updateLoginLabel();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Sets the label as soon as the view exists; onResume repeats this afterwards.
        updateLoginLabel();
        // The listener fields are final and built at construction, so the same instances are
        // reattached each time a new view is created.
        getBinding().buttonAppSettingsPush.setOnClickListener(pushSettingsClickListener);
        getBinding().buttonAppSettingsSecurity.setOnClickListener(securityClickListener);
        getBinding().buttonAppSettingsPhoneNumber.setOnClickListener(phoneNumberClickListener);
        getBinding().buttonAppSettingsDisasterInfo.setOnClickListener(disasterInfoClickListener);
        getBinding().bannerSuperInsurance.setOnClickListener(benefitPageClickListener);
        getBinding().buttonAppSettingsMyPage.setOnClickListener(contractorTermsClickListener);
        getBinding().buttonAppSettingsTermsOfUse.setOnClickListener(termsOfUseClickListener);
        getBinding().buttonAppSettingsPrivacyPolicy.setOnClickListener(privacyPolicyClickListener);
        getBinding().buttonAppSettingsAppVersion.setOnClickListener(applicationInfoClickListener);
        getBinding().buttonAppSettingsLoginLogout.setOnClickListener(loginClickListener);
    }

    /**
     * 通知設定へ
     */
    private final View.OnClickListener pushSettingsClickListener = view -> openPushSettings(AppSettingsFragment.this, view);

    /**
     * Each listener lambda passes the fragment into a static handler; none of the handlers uses
     * the clicked view.
     */
    private final View.OnClickListener securityClickListener = view -> onSecurityClick(AppSettingsFragment.this, view);

    /**
     * 登録電話番号一覧へ
     */
    private final View.OnClickListener phoneNumberClickListener = view -> openPhoneNumberSettings(AppSettingsFragment.this, view);

    /**
     * 広域災害情報へ
     */
    private final View.OnClickListener disasterInfoClickListener = view -> openDisasterInformation(AppSettingsFragment.this, view);

    /**
     * ベネフィ・ワンの特典ページ
     */
    private final View.OnClickListener benefitPageClickListener = view -> openBenefitPage(AppSettingsFragment.this, view);

    /**
     * 契約者さまへ
     */
    private final View.OnClickListener contractorTermsClickListener = view -> openContractorPage(AppSettingsFragment.this, view);

    /**
     * Terms of use and privacy policy both open InformationActivity and differ only in the ItemId
     * extra.
     */
    private final View.OnClickListener termsOfUseClickListener = view -> openTermsOfUse(AppSettingsFragment.this, view);

    private final View.OnClickListener privacyPolicyClickListener = view -> openPrivacyPolicy(AppSettingsFragment.this, view);

    /**
     * アプリについて
     */
    private final View.OnClickListener applicationInfoClickListener = view -> openApplicationInformation(AppSettingsFragment.this, view);

    /**
     * ログイン／ログアウト
     */
    private final View.OnClickListener loginClickListener = view -> onLoginClick(AppSettingsFragment.this, view);

    /**
     * ログイン状態に合わせてログイン／ログアウトの表示を切り替える
     */
    private final void updateLoginLabel() {
        // Intrinsics.throwUninitializedPropertyAccessException always throws, so the null
        // assignment after it never runs and the rest of the method only sees a non-null model.
        LoginPreferences loginPreferences = this.loginModel;
        if (loginPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mLoginModel");
            loginPreferences = null;
        }
        TextView textView;
        int labelRes;
        // Logged in shows the logout text and logged out shows the login text, so the label names
        // the action that a tap on the row will take.
        if (loginPreferences.isLoggedIn()) {
            textView = getBinding().textAppSettingsLoginLogout;
            labelRes = R.string.app_settings_logout;
        } else {
            textView = getBinding().textAppSettingsLoginLogout;
            labelRes = R.string.app_settings_login;
        }
        // The same TextView is set in both branches; only the string resource differs.
        textView.setText(getString(labelRes));
    }

    /**
     * Static accessor used by the logout dialog callback; it returns the field as is, which is
     * null before onCreate.
     */
    public static final LoginPreferences getLoginModel(AppSettingsFragment appSettingsFragment) {
        return appSettingsFragment.loginModel;
    }

    /**
     * Static entry point that lets the logout callback refresh the label once the login data has
     * been cleared.
     */
    public static final void refreshLoginLabel(AppSettingsFragment appSettingsFragment) {
        appSettingsFragment.updateLoginLabel();
    }

    /**
     * Each plain navigation handler builds an explicit Intent from the fragment's context and
     * starts it with no extras.
     */
    private static final void openApplicationInformation(AppSettingsFragment appSettingsFragment, View view) {
        Intrinsics.checkNotNullParameter(appSettingsFragment, "this$0");
        appSettingsFragment.startActivity(new Intent(appSettingsFragment.getContext(), ApplicationInformationActivity.class));
    }

    private static final void openDisasterInformation(AppSettingsFragment appSettingsFragment, View view) {
        Intrinsics.checkNotNullParameter(appSettingsFragment, "this$0");
        appSettingsFragment.startActivity(new Intent(appSettingsFragment.getContext(), DisasterInformationActivity.class));
    }

    /**
     * Ignores the tap when ValidationUtils.isClickAllowed returns false; otherwise it branches on
     * the stored login state.
     */
    private static final void onLoginClick(AppSettingsFragment appSettingsFragment, View view) {
        Intrinsics.checkNotNullParameter(appSettingsFragment, "this$0");
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }
        LoginPreferences loginPreferences = appSettingsFragment.loginModel;
        if (loginPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mLoginModel");
            loginPreferences = null;
        }
        if (loginPreferences.isLoggedIn()) {
            // getParentFragmentManager throws when the fragment is not attached, so the
            // confirmation dialog is only shown while the fragment is added.
            if (!appSettingsFragment.isAdded()) {
                return;
            }
            // Only onClickPositive is overridden, so the logout steps run only through the
            // positive button.
            AlertDialogFragment dialog = AlertDialogFragment.newInstanceWithConfig(DialogType.SETTINGS_LOGOUT_CONFIRM, true, new AlertDialogFragment.Callback() {
                @Override // app.dialog.AlertDialogFragment.Callback
                public void onClickPositive() {
                    LoginPreferences loginModel = AppSettingsFragment.getLoginModel(appSettingsFragment);
                    if (loginModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mLoginModel");
                        loginModel = null;
                    }
                    // Logout order: wipe the login preferences, blank the stored last login date,
                    // refresh the label so it reads as logged out, then leave for the registration
                    // confirmation activity.
                    loginModel.clear();
                    SettingsStore.getInstance(appSettingsFragment.getContext()).setLastLoginDate("");
                    AppSettingsFragment.refreshLoginLabel(appSettingsFragment);
                    Intent intent = new Intent(appSettingsFragment.getContext(), MypageRegistConfirmActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above an existing
                    // instance of the target, and FLAG_ACTIVITY_NEW_TASK starts it in a task for
                    // its affinity, reusing one if present.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appSettingsFragment.startActivity(intent);
                }
            });
            // An empty tag is passed, so this dialog cannot be found again by tag.
            dialog.show(appSettingsFragment.getParentFragmentManager(), "");
            return;
        }
        // Logged-out path: item id 612 goes to the host listener, and nothing happens beyond the
        // log line if there is none.
        appSettingsFragment.dispatchMenuItemClick(612, null);
    }

    private static final void openPrivacyPolicy(AppSettingsFragment appSettingsFragment, View view) {
        Intrinsics.checkNotNullParameter(appSettingsFragment, "this$0");
        Intent intent = new Intent(appSettingsFragment.getContext(), InformationActivity.class);
        // InformationActivity receives the number 95 under the key "ItemId"; openTermsOfUse
        // passes 91 the same way.
        intent.putExtra("ItemId", 95);
        appSettingsFragment.startActivity(intent);
    }

    private static final void openPhoneNumberSettings(AppSettingsFragment appSettingsFragment, View view) {
        Intrinsics.checkNotNullParameter(appSettingsFragment, "this$0");
        appSettingsFragment.startActivity(new Intent(appSettingsFragment.getContext(), SettingsPhoneNumberActivity.class));
    }

    private static final void onSecurityClick(AppSettingsFragment appSettingsFragment, View view) {
        Intrinsics.checkNotNullParameter(appSettingsFragment, "this$0");
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }
        // After the same click guard as the login row, item id 610 is forwarded to the host
        // through dispatchMenuItemClick.
        appSettingsFragment.dispatchMenuItemClick(610, null);
    }

    private static final void openPushSettings(AppSettingsFragment appSettingsFragment, View view) {
        Intrinsics.checkNotNullParameter(appSettingsFragment, "this$0");
        appSettingsFragment.startActivity(new Intent(appSettingsFragment.getContext(), SettingsPushActivity.class));
    }

    private static final void openTermsOfUse(AppSettingsFragment appSettingsFragment, View view) {
        Intrinsics.checkNotNullParameter(appSettingsFragment, "this$0");
        Intent intent = new Intent(appSettingsFragment.getContext(), InformationActivity.class);
        intent.putExtra("ItemId", 91);
        appSettingsFragment.startActivity(intent);
    }

    /**
     * Logs whether a listener is present along with the id, then calls the listener if it is set;
     * when the host lacks MenuItemClickListener the tap is only logged.
     */
    private final void dispatchMenuItemClick(int itemId, Bundle bundle) {
        DisasterLog.logDebugWithTag("AppSettingsFragment", "menuItemClickListener:" + (this.menuItemListener == null ? "null" : "not null") + ", itemId:" + itemId);
        MenuItemClickListener menuItemClickListener = this.menuItemListener;
        if (menuItemClickListener != null) {
            menuItemClickListener.onMenuItemClick(itemId, bundle);
        }
    }

    private static final void openBenefitPage(AppSettingsFragment appSettingsFragment, View view) {
        Intrinsics.checkNotNullParameter(appSettingsFragment, "this$0");
        // Opens a fixed external benefits page through openInBrowser from BaseWebFragment.
        appSettingsFragment.openInBrowser("https://bs.benefit-one.inc/contents/customized/tch/");
    }

    private static final void openContractorPage(AppSettingsFragment appSettingsFragment, View view) {
        Intrinsics.checkNotNullParameter(appSettingsFragment, "this$0");
        // Opens a fixed external contractor page the same way, through openInBrowser.
        appSettingsFragment.openInBrowser("https://www.insurer.example/service/contractor/keiyakusyasama.html");
    }

}
