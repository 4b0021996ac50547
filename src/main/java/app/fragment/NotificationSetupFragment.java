/*
 * Shows the notification setup screen with a skip button and a setting button. Each button
 * forwards its tap to the hosting activity when that activity implements
 * NotificationSetupListener, and does nothing otherwise. Both taps must pass
 * ValidationUtils.isClickAllowed first. The screen is tracked on every resume.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.analytics.Analytics;

import app.util.DisasterLog;
import app.util.ValidationUtils;

import elveto.activity.R;

public class NotificationSetupFragment extends BaseWebFragment {

    /**
     * Remains null when the host does not implement the interface, and then both buttons do
     * nothing.
     */
    private NotificationSetupListener listener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        final Context context = getContext();

	    // The listener is taken from the context each time the view is created.
	    if (context instanceof NotificationSetupListener) {
	        this.listener = (NotificationSetupListener) context;
        }
        v = inflater.inflate(R.layout.fragment_notification_setup, container, false);

        final View skipBtn = v.findViewById(R.id.skip_button);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disallowed click is dropped before the listener is consulted.
                if (!ValidationUtils.isClickAllowed()) {
                    return;
                }
                if (listener != null) {
                    listener.onSkipClick();
                }
            }
        });

        final View registBtn = v.findViewById(R.id.setting_button);
        registBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ValidationUtils.isClickAllowed()) {
                    return;
                }
                if (listener != null) {
                    listener.onSettingClick();
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // getActivity() must be non-null here, because the tracking call dereferences it.
        DisasterLog.logEnter();

        // 計測タグ送信
        Analytics.trackScreen(getActivity().getApplicationContext(), "h1_7_tsuuchi");
    }

    /**
     * Implemented by the hosting activity to receive this screen's two button actions.
     */
    public interface NotificationSetupListener {
        /**
         * スキップボタン押下
         */
        public void onSkipClick();

        /**
         * 通知設定ボタン押下
         */
        public void onSettingClick();
    }
}
