/*
 * Binds the four required children of a check-witness card, rooted in a CardView, into typed
 * public fields. Only bind is offered, so the caller supplies the view tree. bind looks up the
 * card number image, the arrow, the content layout and the title layout in that order. It throws,
 * naming the first one missing, instead of returning a partial holder.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import elveto.activity.R;

public final class CardCheckWitnessBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imageCardNumber5;

  @NonNull
  public final ImageView imageCheckWitnessArrow;

  @NonNull
  public final LinearLayout layoutCheckWitnessContent;

  @NonNull
  public final ConstraintLayout layoutCheckWitnessTitle;

  private CardCheckWitnessBinding(@NonNull CardView rootView,
      @NonNull ImageView imageCardNumber5, @NonNull ImageView imageCheckWitnessArrow,
      @NonNull LinearLayout layoutCheckWitnessContent,
      @NonNull ConstraintLayout layoutCheckWitnessTitle) {
    this.rootView = rootView;
    this.imageCardNumber5 = imageCardNumber5;
    this.imageCheckWitnessArrow = imageCheckWitnessArrow;
    this.layoutCheckWitnessContent = layoutCheckWitnessContent;
    this.layoutCheckWitnessTitle = layoutCheckWitnessTitle;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardCheckWitnessBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    // Example: if image_card_number_5 and image_check_witness_arrow are found but
    // layout_check_witness_content is not, the break leaves id at that content ID, and the throw
    // below names it.
    missingId: {
      id = R.id.image_card_number_5;
      ImageView imageCardNumber5 = ViewBindings.findChildViewById(rootView, id);
      if (imageCardNumber5 == null) {
        break missingId;
      }

      id = R.id.image_check_witness_arrow;
      ImageView imageCheckWitnessArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageCheckWitnessArrow == null) {
        break missingId;
      }

      id = R.id.layout_check_witness_content;
      LinearLayout layoutCheckWitnessContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutCheckWitnessContent == null) {
        break missingId;
      }

      id = R.id.layout_check_witness_title;
      ConstraintLayout layoutCheckWitnessTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutCheckWitnessTitle == null) {
        break missingId;
      }

      // The cast requires the bound view to be a CardView; otherwise ClassCastException is thrown
      // even after all four lookups succeed.
      return new CardCheckWitnessBinding((CardView) rootView, imageCardNumber5, imageCheckWitnessArrow,
          layoutCheckWitnessContent, layoutCheckWitnessTitle);
    }
    // Runs only after a break, so id is never an ID whose view was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
