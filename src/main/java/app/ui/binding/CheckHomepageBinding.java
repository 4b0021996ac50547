/*
 * Wraps a LinearLayout root and its single required TextView, text_check_homepage. bind either
 * returns the pair or throws a NullPointerException that names the missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import elveto.activity.R;

public final class CheckHomepageBinding {
    private final LinearLayout rootView;

    public final TextView textCheckHomepage;

    private CheckHomepageBinding(LinearLayout rootView, TextView textCheckHomepage) {
        this.rootView = rootView;
        this.textCheckHomepage = textCheckHomepage;
    }

    public static CheckHomepageBinding bind(View rootView) {
        int id = R.id.text_check_homepage;
        // The lookup skips the root itself, so the TextView must sit below it. A view of another
        // type under this ID fails with ClassCastException at this assignment.
        TextView textCheckHomepage = ViewBindings.findChildViewById(rootView, id);
        if (textCheckHomepage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new CheckHomepageBinding((LinearLayout) rootView, textCheckHomepage);
    }
}
