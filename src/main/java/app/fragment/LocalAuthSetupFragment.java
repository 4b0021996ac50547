/*
 * Shows the local authentication setup screen and forwards its two button taps to the host
 * activity. onAttach keeps the host as listener only if it implements LocalAuthListener.
 * onCreateView binds both buttons to static handlers that read that listener at tap time.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import elveto.activity.R;

public final class LocalAuthSetupFragment extends BaseWebFragment {
    private LocalAuthListener listener;

    private final void bindButtons(View view) {
        Button settingAfterButton = view.findViewById(R.id.setting_after);
        Button settingButton = view.findViewById(R.id.setting);
        LocalAuthSetupFragment fragment = this;
        // The handlers read fragment.listener when tapped, so if the host does not implement the
        // interface both buttons do nothing.
        settingAfterButton.setOnClickListener(v -> onSettingAfterClicked(fragment, v));
        settingButton.setOnClickListener(v -> onSettingClicked(fragment, v));
    }

    private static final void onSettingAfterClicked(LocalAuthSetupFragment fragment, View it) {
        LocalAuthSetupFragment.LocalAuthListener listener = fragment.listener;
        if (listener != null) {
            listener.settingAfterButtonTapped();
        }
    }

    private static final void onSettingClicked(LocalAuthSetupFragment fragment, View it) {
        LocalAuthSetupFragment.LocalAuthListener listener = fragment.listener;
        if (listener != null) {
            listener.settingButtonTapped();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaced on each attach, so a new host takes over the taps.
        this.listener = context instanceof LocalAuthSetupFragment.LocalAuthListener ? (LocalAuthSetupFragment.LocalAuthListener)context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_authentication_setup, container, false);
        this.bindButtons(view);
        return view;
    }

    public interface LocalAuthListener {
        void settingButtonTapped();

        void settingAfterButtonTapped();
    }
}
