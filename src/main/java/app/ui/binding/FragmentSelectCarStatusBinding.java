/*
 * Binds the fragment_select_car_status layout, rooted in a NestedScrollView, into a ListView of
 * statuses and a next button. inflate builds the tree and calls bind, which checks the list and
 * then the button and throws naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import elveto.activity.R;

public final class FragmentSelectCarStatusBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ListView listViewSelectStatus;

  @NonNull
  public final Button nextButton;

  private FragmentSelectCarStatusBinding(@NonNull NestedScrollView rootView,
      @NonNull ListView listViewSelectStatus, @NonNull Button nextButton) {
    this.rootView = rootView;
    this.listViewSelectStatus = listViewSelectStatus;
    this.nextButton = nextButton;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectCarStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_select_car_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectCarStatusBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    missingId: {
      // This ID is written listView_select_status in mixed case, so renaming it in the layout
      // changes the R.id constant used on this line.
      id = R.id.listView_select_status;
      ListView listViewSelectStatus = ViewBindings.findChildViewById(rootView, id);
      if (listViewSelectStatus == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // The cast requires the androidx NestedScrollView as root, not the framework ScrollView used
      // by the other fragment bindings here; a plain ScrollView root would throw
      // ClassCastException.
      return new FragmentSelectCarStatusBinding((NestedScrollView) rootView, listViewSelectStatus,
          nextButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
