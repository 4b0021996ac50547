/*
 * Shows the screen for a user who is not logged in and routes each of its buttons to the next
 * screen. Login opens LoginActivity for a result under request code 1. When that activity returns
 * a NO_ERROR LoginError, onActivityResult continues to MypageRegistConfirmActivity with its
 * two-factor and login flags set. Sign-up first asks the server for its date behind a progress
 * dialog. Only a 200 status with a non-empty date opens account registration, and that date is
 * passed along. The view binding exists only between onCreateView and onDestroyView.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;
import app.dialog.ProgressDialogFragment;

import app.mypage.request.GetServerDateRequest;

import app.ui.binding.FragmentNotLoginBinding;

import app.util.DisasterLog;
import app.util.ValidationUtils;

import java.io.Serializable;

import app.analytics.Analytics;

import login.LoginError;

import elveto.activity.ui.activity.AppSettingsActivity;
import elveto.activity.ui.activity.HomeActivity;
import elveto.activity.ui.activity.LoginActivity;
import elveto.activity.ui.activity.MypageRegistConfirmActivity;
import elveto.activity.ui.activity.RegisterMypageAccountActivity;

import api.ApiRequest;

public final class NotLoginFragment extends BaseWebFragment {

    private static final String TAG = "NotLoginFragment";

    /**
     * Non-null only between onCreateView and onDestroyView; every access goes through getBinding.
     */
    private FragmentNotLoginBinding binding;

    /**
     * The assert only fails when assertions are enabled; otherwise this returns null, so call it
     * only while the view exists.
     */
    private FragmentNotLoginBinding getBinding() {
        assert binding != null;
        return binding;
    }

    //////////////////////////////////////////////////////
    // Lifecycle Implementation
    //////////////////////////////////////////////////////

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentNotLoginBinding.inflate(inflater, container, false);
        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment holds no views after they are destroyed; listeners must not
        // touch the binding after this point.
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When arguments exist but lack the key, this falls back to the Home tab's name; with no
        // arguments at all it is null and goes to settings as null. It is read once per view
        // creation.
        final String tabItem = (getArguments() != null)
                ? getArguments().getString("KEY_TAB_ITEM", HomeActivity.TabItem.Home.name())
                : null;

        // Each lambda passes this fragment to a static handler, so handlers reach the fragment
        // only through that parameter.
        getBinding().loginButton.setOnClickListener(v -> onLoginClick(this, v));
        getBinding().signupButton.setOnClickListener(v -> onRegisterClick(this, v));
        getBinding().appSettingsButton.setOnClickListener(v -> onSettingsClick(this, tabItem, v));
        getBinding().accidentButton.setOnClickListener(v -> onAccidentClick(this, v));
        getBinding().bannerSuperInsurance.setOnClickListener(v -> onBannerLinkClick(this, v));
    }

    //////////////////////////////////////////////////////
    // Initialization
    //////////////////////////////////////////////////////

    @Override
    public boolean isModal() { return true; }
    @Override
    public boolean allowsBack() { return false; }

    //////////////////////////////////////////////////////
    // Lifecycle Implementation
    //////////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from login or settings records the screen again.
        Analytics.trackScreen(getContext(), "h2_7_2_logoff");
    }

    //////////////////////////////////////////////////////
    // Activity Result Implementation
    //////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DisasterLog.logEnterMessage("requestCode: " + requestCode);

        // Code 1 is the request code used by onLoginClick; other codes only reach the superclass.
        if (requestCode == 1) {
            // A missing intent, a missing extra or a value of another type all become null, and
            // then nothing is started.
            final Serializable result = (data != null) ? data.getSerializableExtra("RESULT_LOGIN_ERROR") : null;
            final LoginError loginError = (result instanceof LoginError) ? (LoginError) result : null;
            if (loginError != null) {
                // Only NO_ERROR is handled; every other LoginError value leaves the user on this
                // screen.
                switch (loginError) {
                    case NO_ERROR -> {
                        Intent intent = new Intent(getContext(), MypageRegistConfirmActivity.class);
                        intent.putExtra("KEY_START_TWO_FACTOR_AUTH", true);
                        intent.putExtra("KEY_START_LOGIN", true);
                        intent.putExtra("KEY_RETURN_PREV_SCR", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    //////////////////////////////////////////////////////
    // Listener
    //////////////////////////////////////////////////////

    private static void onLoginClick(@NonNull NotLoginFragment fragment, View v) {
        Intent intent = new Intent(fragment.getContext(), LoginActivity.class);
        // Started for a result under code 1 so that onActivityResult can pick up the login
        // outcome.
        intent.putExtra("KEY_OPEN_MYPAGE", false);
        fragment.startActivityForResult(intent, 1);
    }

    private static void onRegisterClick(@NonNull NotLoginFragment fragment, View v) {
        // Only registration is gated by isClickAllowed; the login, settings and accident buttons
        // start their activities on every tap.
        if (ValidationUtils.isClickAllowed()) fragment.startRegistration();
    }

    private static void onSettingsClick(@NonNull NotLoginFragment fragment, String tabItem, View v) {
        final Intent intent = new Intent(fragment.getContext(), AppSettingsActivity.class);
        // May be null when the fragment had no arguments (see onViewCreated).
        intent.putExtra("KEY_TAB_ITEM", tabItem);
        fragment.startActivity(intent);
    }
    private static void onAccidentClick(@NonNull NotLoginFragment fragment, View v) {
        final Intent intent = new Intent(fragment.getContext(), HomeActivity.class);
        // Passes the enum constant itself, whereas the settings button passes a tab name string.
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity instead of stacking a new one.
        intent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Accident);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fragment.startActivity(intent);
    }

    private static void onBannerLinkClick(@NonNull NotLoginFragment fragment, View v) {
        final String url = "https://benefits.example/contents/customized/partner/";
        fragment.openInBrowser(url);
    }

    //////////////////////////////////////////////////////
    // Phase Register
    //////////////////////////////////////////////////////

    /**
     * 新規登録フェーズ
     */
    private void startRegistration() {
        // Every callback path dismisses this dialog before it starts an activity or shows an
        // error.
        ProgressDialogFragment.showProgress(getActivity());
        sendServerDateRequest(new ApiRequest.RequestCallback() {
            @Override
            public void success(@NonNull ApiRequest baseModel) {
                ProgressDialogFragment.dismissProgress();
                // The cast relies on the callback receiving the same GetServerDateRequest that
                // sendServerDateRequest executed.
                GetServerDateRequest request = (GetServerDateRequest) baseModel;
                final int statusCode = request.getStatusCode();
                final String serverDate = request.getDateHolder().getDatetime();

                DisasterLog.logDebugWithTag(TAG, "server date:" + serverDate);
                // Both conditions are required; for example, a 200 status with an empty datetime
                // still shows the server connection error.
                if (200 == statusCode && !TextUtils.isEmpty(serverDate)) {
                    Intent intent = new Intent(getContext(), RegisterMypageAccountActivity.class);
                    intent.putExtra("ServerDate", serverDate);
                    intent.putExtra("BackEnabled", true);
                    startActivity(intent);
                } else {
                    showWhenResumed(AlertDialogFragment.newInstanceWithConfig(DialogType.COMMON_ERROR_SERVER_CONNECT, false, null));
                }
            }
            @Override
            public void networkError() {
                ProgressDialogFragment.dismissProgress();
                showWhenResumed(AlertDialogFragment.newInstanceWithConfig(DialogType.NETWORK_CONNECT_ERROR, false, null));
            }
        });
    }
    /**
     * requireContext throws if the fragment is not attached when registration starts.
     */
    private void sendServerDateRequest(ApiRequest.RequestCallback callback) {
        new GetServerDateRequest(requireContext()).execute(callback);
    }
}
