/*
 * Shows a confirmation screen with sign-up, login and a third button. Each button forwards to the
 * host's RegistConfirmListener when the host implements it and does nothing otherwise. onResume
 * logs entry and records an analytics screen view.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.analytics.Analytics;
import app.util.DisasterLog;

import elveto.activity.R;

public class MypageRegistConfirmFragment extends BaseWebFragment {
    public interface RegistConfirmListener {
        void onLoginClick(boolean isRegisterUser);
        void onSignupClick();
        void onNoTmnClick();
    }

    private MypageRegistConfirmFragment.RegistConfirmListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Context parentContext = getContext();
        if (parentContext instanceof MypageRegistConfirmFragment.RegistConfirmListener) {
            listener = (MypageRegistConfirmFragment.RegistConfirmListener) parentContext;
        }

        View view = inflater.inflate(R.layout.fragment_mypage_regist_confirm, parent, false);
        view.findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSignupClick();
                }
            }
        });

        view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The login button always reports true for isRegisterUser; this screen never
                    // passes false.
                    listener.onLoginClick(true);
                }
            }
        });

        view.findViewById(R.id.no_tmn_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNoTmnClick();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The application context for analytics comes from getActivity(), so this relies on the
        // fragment being attached when resumed.
        DisasterLog.logEnter();
        // アナリティクス
        Analytics.trackScreen(getActivity().getApplicationContext(), "h7_7_mypage");
    }
}
