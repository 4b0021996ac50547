/*
 * Wraps the views of the activity_base_new layout as typed fields. inflate builds the view tree
 * from the layout resource and hands its root to bind. bind looks up each required child by ID,
 * binds the included toolbar through AccidentToolbarBinding, and builds the holder. A missing
 * child makes bind throw instead of returning a partly filled object, so every public field is set
 * once a binding exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import elveto.activity.R;

public final class ActivityBaseNewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contentsContainer;

  @NonNull
  public final AccidentToolbarBinding layoutToolbar;

  @NonNull
  public final LinearLayout parentLayoutContentsContainer;

  private ActivityBaseNewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentsContainer, @NonNull AccidentToolbarBinding layoutToolbar,
      @NonNull LinearLayout parentLayoutContentsContainer) {
    this.rootView = rootView;
    this.contentsContainer = contentsContainer;
    this.layoutToolbar = layoutToolbar;
    this.parentLayoutContentsContainer = parentLayoutContentsContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent to derive the root's layout parameters from, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the returned view stays the layout root that bind needs, while
    // a given parent still supplies layout parameters. If attachToParent is true, parent must be
    // non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_base_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseNewBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    // Example: if contents_container exists but layout_toolbar does not, the break leaves id at
    // R.id.layout_toolbar and the message names that resource.
    missingId: {
      id = R.id.contents_container;
      RelativeLayout contentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentsContainer == null) {
        break missingId;
      }

      id = R.id.layout_toolbar;
      View layoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbar == null) {
        break missingId;
      }
      AccidentToolbarBinding binding_layoutToolbar = AccidentToolbarBinding.bind(layoutToolbar);

      id = R.id.parent_layout_contents_container;
      LinearLayout parentLayoutContentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (parentLayoutContentsContainer == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root throws
      // ClassCastException.
      return new ActivityBaseNewBinding((RelativeLayout) rootView, contentsContainer,
          binding_layoutToolbar, parentLayoutContentsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
