/*
 * Binds five child views of a CardView-rooted card to final fields through the static bind method.
 * bind looks up each id under the root in order, casts it to its widget type and passes all of
 * them to the private constructor. If any id is not found, bind throws a NullPointerException
 * naming that id, so no binding with null fields is returned.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import elveto.activity.R;

public final class AccidentTodo3CardBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView cardNumberImage;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ConstraintLayout titleLayout;

  @NonNull
  public final TextView cardNumberTitleText;

  private AccidentTodo3CardBinding(@NonNull CardView rootView, @NonNull ImageView cardNumberImage,
      @NonNull ImageView arrowImage, @NonNull LinearLayout contentLayout,
      @NonNull ConstraintLayout titleLayout, @NonNull TextView cardNumberTitleText) {
    this.rootView = rootView;
    this.cardNumberImage = cardNumberImage;
    this.arrowImage = arrowImage;
    this.contentLayout = contentLayout;
    this.titleLayout = titleLayout;
    this.cardNumberTitleText = cardNumberTitleText;
  }

  /**
   * The given view must be a CardView, since it is cast to one at the return; the cast happens
   * only once all five lookups succeed.
   */
  @NonNull
  public static AccidentTodo3CardBinding bind(@NonNull View rootView) {
    int id;
    // A break sends control past the return to the throw below, with id still set to the lookup
    // that failed; image_card_number is tried first, so it is reported ahead of any later missing
    // id.
    missingId: {
      id = R.id.image_card_number;
      ImageView cardNumberImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cardNumberImage == null) {
        break missingId;
      }

      id = R.id.image_home_accident_todo3_arrow;
      ImageView arrowImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = R.id.layout_home_accident_todo3_content;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.layout_home_accident_todo3_title;
      ConstraintLayout titleLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.text_card_number_title;
      TextView cardNumberTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cardNumberTitleText == null) {
        break missingId;
      }

      return new AccidentTodo3CardBinding((CardView) rootView, cardNumberImage, arrowImage,
          contentLayout, titleLayout, cardNumberTitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
