/*
 * Exposes sixteen child views of a CardView-rooted card, including four dot images and several
 * title and text pairs, as final public fields. bind is the only factory: it resolves each id
 * under the root in the order written, casts each view to its declared type and passes them with
 * the root to the private constructor. The first id that has no view makes control break out of
 * the labeled block. bind then throws a NullPointerException with that id's resource name instead
 * of returning a partly filled binding.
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

public final class AccidentTodo5CardBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView cardNumberImage;

  /**
   * image_dot1 to image_dot4 are looked up one after another, so among the dots the
   * lowest-numbered missing one is the one reported.
   */
  @NonNull
  public final ImageView dot1Image;

  @NonNull
  public final ImageView dot2Image;

  @NonNull
  public final ImageView dot3Image;

  @NonNull
  public final ImageView dot4Image;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ConstraintLayout titleLayout;

  @NonNull
  public final TextView cardNumberTitleText;

  @NonNull
  public final TextView howTitleText;

  @NonNull
  public final TextView whenText;

  @NonNull
  public final TextView whenTitleText;

  @NonNull
  public final TextView whereText;

  @NonNull
  public final TextView whereTitleText;

  @NonNull
  public final TextView whyMessageText;

  @NonNull
  public final TextView whyTitleText;

  /**
   * Called only from bind once all sixteen views are known to be non-null; it copies the root and
   * each view into its field and does nothing else.
   */
  private AccidentTodo5CardBinding(@NonNull CardView rootView, @NonNull ImageView cardNumberImage,
      @NonNull ImageView dot1Image, @NonNull ImageView dot2Image, @NonNull ImageView dot3Image,
      @NonNull ImageView dot4Image, @NonNull ImageView arrowImage,
      @NonNull LinearLayout contentLayout, @NonNull ConstraintLayout titleLayout,
      @NonNull TextView cardNumberTitleText, @NonNull TextView howTitleText,
      @NonNull TextView whenText, @NonNull TextView whenTitleText, @NonNull TextView whereText,
      @NonNull TextView whereTitleText, @NonNull TextView whyMessageText,
      @NonNull TextView whyTitleText) {
    this.rootView = rootView;
    this.cardNumberImage = cardNumberImage;
    this.dot1Image = dot1Image;
    this.dot2Image = dot2Image;
    this.dot3Image = dot3Image;
    this.dot4Image = dot4Image;
    this.arrowImage = arrowImage;
    this.contentLayout = contentLayout;
    this.titleLayout = titleLayout;
    this.cardNumberTitleText = cardNumberTitleText;
    this.howTitleText = howTitleText;
    this.whenText = whenText;
    this.whenTitleText = whenTitleText;
    this.whereText = whereText;
    this.whereTitleText = whereTitleText;
    this.whyMessageText = whyMessageText;
    this.whyTitleText = whyTitleText;
  }

  /**
   * The view passed in must be the card's CardView root: its children are searched for each id,
   * and the cast at the return throws ClassCastException for another root type once all lookups
   * have passed.
   */
  @NonNull
  public static AccidentTodo5CardBinding bind(@NonNull View rootView) {
    // Set right before each lookup, so a break leaves it holding the id whose view was not found.
    int id;
    // Early-exit block for the sixteen lookups: any break skips the return and falls to the throw.
    // If text_when_text and text_why_title are both absent, text_when_text is reported because it
    // is tried first.
    missingId: {
      id = R.id.image_card_number;
      // Each result is cast as it is fetched; a view of the wrong class under an id throws
      // ClassCastException rather than the missing-view error.
      ImageView cardNumberImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cardNumberImage == null) {
        break missingId;
      }

      id = R.id.image_dot1;
      ImageView dot1Image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dot1Image == null) {
        break missingId;
      }

      id = R.id.image_dot2;
      ImageView dot2Image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dot2Image == null) {
        break missingId;
      }

      id = R.id.image_dot3;
      ImageView dot3Image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dot3Image == null) {
        break missingId;
      }

      id = R.id.image_dot4;
      ImageView dot4Image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dot4Image == null) {
        break missingId;
      }

      id = R.id.image_home_accident_todo5_arrow;
      ImageView arrowImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = R.id.layout_home_accident_todo5_content;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.layout_home_accident_todo5_title;
      ConstraintLayout titleLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.text_card_number_title;
      TextView cardNumberTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cardNumberTitleText == null) {
        break missingId;
      }

      id = R.id.text_how_title;
      TextView howTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (howTitleText == null) {
        break missingId;
      }

      id = R.id.text_when_text;
      TextView whenText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whenText == null) {
        break missingId;
      }

      id = R.id.text_when_title;
      TextView whenTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whenTitleText == null) {
        break missingId;
      }

      id = R.id.text_where_text;
      TextView whereText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whereText == null) {
        break missingId;
      }

      id = R.id.text_where_title;
      TextView whereTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whereTitleText == null) {
        break missingId;
      }

      id = R.id.text_why_message;
      TextView whyMessageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whyMessageText == null) {
        break missingId;
      }

      id = R.id.text_why_title;
      TextView whyTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whyTitleText == null) {
        break missingId;
      }

      // Reached only when no lookup came back null, which upholds the @NonNull fields.
      return new AccidentTodo5CardBinding((CardView) rootView, cardNumberImage, dot1Image, dot2Image,
          dot3Image, dot4Image, arrowImage, contentLayout, titleLayout, cardNumberTitleText,
          howTitleText, whenText, whenTitleText, whereText, whereTitleText, whyMessageText,
          whyTitleText);
    }
    // getResourceName turns the integer id into its package:type/entry name, so the message
    // matches the id in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
