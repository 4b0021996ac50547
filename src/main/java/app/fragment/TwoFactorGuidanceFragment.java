/*
 * Shows the two-factor authentication guidance screen through a view binding and reports the
 * start-button tap to the host as menu item 761. The binding lives from onCreateView to
 * onDestroyView. onViewCreated hides the toolbar on TwoFactorAuthActivity, enables the start
 * button and wires its click handler.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.analytics.Analytics;

import app.callbacks.MenuItemClickListener;

import app.ui.binding.TwoFactorAuthGuidanceBinding;

import kotlin.jvm.internal.Intrinsics;

import elveto.activity.ui.activity.TwoFactorAuthActivity;

public final class TwoFactorGuidanceFragment extends BaseWebFragment {
    private TwoFactorAuthGuidanceBinding binding;
    private MenuItemClickListener listener;

    private final TwoFactorAuthGuidanceBinding getBinding() {
        TwoFactorAuthGuidanceBinding binding = this.binding;
        // Throws a NullPointerException outside the view's lifetime, so call it only between
        // onCreateView and onDestroyView.
        Intrinsics.checkNotNull(binding);
        return binding;
    }

    private static final void onGuidanceButtonClick(TwoFactorGuidanceFragment fragment, View it) {
        // Removes its own listener first so repeated taps cannot send the event twice;
        // onViewCreated wires it again when the view is recreated.
        fragment.getBinding().startButton.setOnClickListener(null);
        MenuItemClickListener listener = fragment.listener;
        if (listener != null) {
            listener.onMenuItemClick(761, null);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement MenuItemClickListener for the tap to reach anything; otherwise
        // the click is dropped.
        this.listener = context instanceof MenuItemClickListener ? (MenuItemClickListener)context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = TwoFactorAuthGuidanceBinding.inflate(inflater, container, false);
        return this.getBinding().getRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the fragment does not keep the destroyed view hierarchy.
        this.binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, so returning to this screen counts again.
        Analytics.trackScreen(this.getContext(), "h7_11_1_guidance");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = this.getActivity();
        TwoFactorAuthActivity twoFactorAuthActivity;
        if (activity instanceof TwoFactorAuthActivity) {
            twoFactorAuthActivity = (TwoFactorAuthActivity)activity;
        } else {
            twoFactorAuthActivity = null;
        }

        if (twoFactorAuthActivity != null) {
            twoFactorAuthActivity.showToolbar(false);
        }

        this.getBinding().startButton.setEnabled(true);
        TwoFactorGuidanceFragment fragment = this;
        this.getBinding().startButton.setOnClickListener(v -> onGuidanceButtonClick(fragment, v));
    }
}
