/*
 * Binds the fragment_overseas_trip_accident layout, whose ScrollView root holds one included
 * contact menu, exposed as a nested AccidentBinding. inflate builds the tree and calls bind. bind
 * finds the include by parts_accident_contact_menu and passes it to AccidentBinding.bind for its
 * inner views. If the include is absent, bind throws naming that ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import elveto.activity.R;

public final class FragmentOverseasTripAccidentBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AccidentBinding partsAccidentContactMenu;

  private FragmentOverseasTripAccidentBinding(@NonNull ScrollView rootView,
      @NonNull AccidentBinding partsAccidentContactMenu) {
    this.rootView = rootView;
    this.partsAccidentContactMenu = partsAccidentContactMenu;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOverseasTripAccidentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_overseas_trip_accident, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOverseasTripAccidentBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    missingId: {
      id = R.id.parts_accident_contact_menu;
      // The include is looked up as a plain View because its inner views are resolved by
      // AccidentBinding.bind, not by this class.
      View partsAccidentContactMenu = ViewBindings.findChildViewById(rootView, id);
      if (partsAccidentContactMenu == null) {
        break missingId;
      }
      AccidentBinding binding_partsAccidentContactMenu = AccidentBinding.bind(partsAccidentContactMenu);

      // The cast requires the layout root to be a ScrollView, the type getRoot returns.
      return new FragmentOverseasTripAccidentBinding((ScrollView) rootView,
          binding_partsAccidentContactMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
