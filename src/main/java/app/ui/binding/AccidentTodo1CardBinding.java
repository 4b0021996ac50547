/*
 * Gives typed access to fifteen child views of a card layout whose root is a CardView, and keeps
 * them in final public fields. The static bind method is the only way to build an instance. It
 * looks up each id under the given root in a fixed order, casts each view it finds to its widget
 * type, and hands all of them to the private constructor. A failed lookup jumps out of a labeled
 * block, and bind then throws a NullPointerException naming the first missing id, so a returned
 * binding never holds a null field.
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

public final class AccidentTodo1CardBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Bound from the id btn_fire_call_ambulance; the layout must put that id on a ConstraintLayout,
   * or the cast in bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout fireCallAmbulanceLayout;

  /**
   * The ids image_card_number, image_dot1 to image_dot3 and text_card_number_title are also bound
   * by the other card classes in this package; each binding searches only under the root it was
   * given.
   */
  @NonNull
  public final ImageView cardNumberImage;

  @NonNull
  public final ImageView dot1Image;

  @NonNull
  public final ImageView dot2Image;

  @NonNull
  public final ImageView dot3Image;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ConstraintLayout titleLayout;

  @NonNull
  public final TextView accidentTitleText;

  @NonNull
  public final TextView callAmbulanceText;

  @NonNull
  public final TextView cardNumberTitleText;

  @NonNull
  public final TextView stateTitleText;

  @NonNull
  public final TextView whatText;

  @NonNull
  public final TextView whereText;

  @NonNull
  public final TextView whereTitleText;

  /**
   * Private, so bind is the only way to build one; it stores references that bind has already
   * checked and does no lookup itself.
   */
  private AccidentTodo1CardBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout fireCallAmbulanceLayout, @NonNull ImageView cardNumberImage,
      @NonNull ImageView dot1Image, @NonNull ImageView dot2Image, @NonNull ImageView dot3Image,
      @NonNull ImageView arrowImage, @NonNull LinearLayout contentLayout,
      @NonNull ConstraintLayout titleLayout, @NonNull TextView accidentTitleText,
      @NonNull TextView callAmbulanceText, @NonNull TextView cardNumberTitleText,
      @NonNull TextView stateTitleText, @NonNull TextView whatText, @NonNull TextView whereText,
      @NonNull TextView whereTitleText) {
    this.rootView = rootView;
    this.fireCallAmbulanceLayout = fireCallAmbulanceLayout;
    this.cardNumberImage = cardNumberImage;
    this.dot1Image = dot1Image;
    this.dot2Image = dot2Image;
    this.dot3Image = dot3Image;
    this.arrowImage = arrowImage;
    this.contentLayout = contentLayout;
    this.titleLayout = titleLayout;
    this.accidentTitleText = accidentTitleText;
    this.callAmbulanceText = callAmbulanceText;
    this.cardNumberTitleText = cardNumberTitleText;
    this.stateTitleText = stateTitleText;
    this.whatText = whatText;
    this.whereText = whereText;
    this.whereTitleText = whereTitleText;
  }

  /**
   * The root must be the card view itself: its children are searched for each id, and it is cast
   * to CardView only after all fifteen lookups succeed, so a wrong root type shows up as
   * ClassCastException at the return.
   */
  @NonNull
  public static AccidentTodo1CardBinding bind(@NonNull View rootView) {
    // Reassigned before every lookup, so after a break it still holds the id that was not found.
    int id;
    // Early-exit block: any break skips the return and falls to the throw below. Lookups go top to
    // bottom, so when both btn_fire_call_ambulance and image_dot2 are absent, only
    // btn_fire_call_ambulance is reported.
    missingId: {
      id = R.id.btn_fire_call_ambulance;
      ConstraintLayout fireCallAmbulanceLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (fireCallAmbulanceLayout == null) {
        break missingId;
      }

      id = R.id.image_card_number;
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

      id = R.id.image_home_accident_todo1_arrow;
      ImageView arrowImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = R.id.layout_home_accident_todo1_content;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.layout_home_accident_todo1_title;
      ConstraintLayout titleLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.text_accident_title;
      TextView accidentTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accidentTitleText == null) {
        break missingId;
      }

      id = R.id.text_call_ambulance;
      TextView callAmbulanceText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (callAmbulanceText == null) {
        break missingId;
      }

      id = R.id.text_card_number_title;
      TextView cardNumberTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cardNumberTitleText == null) {
        break missingId;
      }

      id = R.id.text_state_title;
      TextView stateTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stateTitleText == null) {
        break missingId;
      }

      id = R.id.text_what_text;
      TextView whatText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whatText == null) {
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

      // Reached only when every lookup returned a view, which is what keeps the @NonNull fields
      // true.
      return new AccidentTodo1CardBinding((CardView) rootView, fireCallAmbulanceLayout,
          cardNumberImage, dot1Image, dot2Image, dot3Image, arrowImage, contentLayout, titleLayout,
          accidentTitleText, callAmbulanceText, cardNumberTitleText, stateTitleText, whatText,
          whereText, whereTitleText);
    }
    // getResourceName turns the integer id into its package:type/entry name, so the message shows
    // the id as written in resources instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
