/*
 * Holds five child views of a card whose root is a CardView in final fields, which only bind fills
 * in. bind resolves each id under the root in the listed order, casts each view to its field type
 * and calls the private constructor with them. A missing id ends bind with a NullPointerException
 * that names it, so a returned binding has every field set.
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

public final class AccidentTodo4CardBinding {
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

  private AccidentTodo4CardBinding(@NonNull CardView rootView, @NonNull ImageView cardNumberImage,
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
   * Pass the inflated card root itself; it is cast to CardView at the return, after all five
   * lookups, so a root of another type fails with ClassCastException.
   */
  @NonNull
  public static AccidentTodo4CardBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the return and reaches the throw, where id still holds the
    // failed lookup; with both the arrow and title ids absent, only
    // image_home_accident_todo4_arrow is named.
    missingId: {
      id = R.id.image_card_number;
      ImageView cardNumberImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cardNumberImage == null) {
        break missingId;
      }

      id = R.id.image_home_accident_todo4_arrow;
      ImageView arrowImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = R.id.layout_home_accident_todo4_content;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.layout_home_accident_todo4_title;
      ConstraintLayout titleLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.text_card_number_title;
      TextView cardNumberTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cardNumberTitleText == null) {
        break missingId;
      }

      return new AccidentTodo4CardBinding((CardView) rootView, cardNumberImage, arrowImage,
          contentLayout, titleLayout, cardNumberTitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
