/*
 * Inflates or wraps a LinearLayout-rooted layout that holds one required Button, btn_start.
 * inflate builds the view tree from fragment_two_factor_auth_guidance, optionally attaches it to a
 * parent, and hands the root to bind. bind then checks the button and returns the pair. The getter
 * exposes the root so a caller can place or return it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;
import elveto.activity.R;

public final class TwoFactorAuthGuidanceBinding {
    private final LinearLayout rootView;

    public final Button startButton;

    private TwoFactorAuthGuidanceBinding(LinearLayout rootView, Button startButton) {
        this.rootView = rootView;
        this.startButton = startButton;
    }

    public LinearLayout getRootView() {
        return rootView;
    }

    /**
     * Attaching happens here rather than inside the inflater so the returned root is always the
     * inflated LinearLayout. parent still supplies layout parameters to that root. When
     * attachToParent is true, parent must not be null, or addView throws.
     */
    public static TwoFactorAuthGuidanceBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_two_factor_auth_guidance, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The button must be a descendant of the root, and the root must be a LinearLayout, or a
     * NullPointerException naming btn_start or a ClassCastException is thrown.
     */
    public static TwoFactorAuthGuidanceBinding bind(View rootView) {
        int id = R.id.btn_start;
        Button startButton = ViewBindings.findChildViewById(rootView, id);
        if (startButton == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new TwoFactorAuthGuidanceBinding((LinearLayout) rootView, startButton);
    }
}
