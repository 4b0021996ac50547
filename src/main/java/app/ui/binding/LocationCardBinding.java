/*
 * Binds the single TextView under the id text_location in a CardView-rooted card; bind throws a
 * NullPointerException naming that id if it is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import elveto.activity.R;

public final class LocationCardBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView locationText;

  private LocationCardBinding(@NonNull CardView rootView, @NonNull TextView locationText) {
    this.rootView = rootView;
    this.locationText = locationText;
  }

  /**
   * The root must be a CardView; it is cast only after the text_location lookup succeeds, so a
   * wrong root type surfaces as ClassCastException.
   */
  @NonNull
  public static LocationCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.text_location;
      TextView locationText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      return new LocationCardBinding((CardView) rootView, locationText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
