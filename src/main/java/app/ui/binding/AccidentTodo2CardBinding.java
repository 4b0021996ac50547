/*
 * Binds the sixteen child views of a CardView-rooted card layout to final public fields.
 * Construction goes only through bind, which resolves each id under the given root in the order
 * written. It casts each result to its declared widget type and passes them all to the private
 * constructor. The first id with no matching view breaks out of the labeled block, and bind then
 * throws a NullPointerException carrying that id's resource name, so callers never get a
 * half-filled binding.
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

public final class AccidentTodo2CardBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Bound from btn_call_police and cast to ConstraintLayout; the layout has to declare that id on
   * a ConstraintLayout or bind fails with ClassCastException.
   */
  @NonNull
  public final ConstraintLayout callPoliceLayout;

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

  /**
   * Bound from text_call_ambulance, the same id AccidentTodo1CardBinding binds to its own
   * callAmbulanceText; each binding resolves it only under its own root.
   */
  @NonNull
  public final TextView callAmbulanceText;

  @NonNull
  public final TextView cardNumberTitleText;

  @NonNull
  public final TextView rescueWhatText;

  @NonNull
  public final TextView whatMessageText;

  @NonNull
  public final TextView whatTitleText;

  @NonNull
  public final TextView whenTitleText;

  @NonNull
  public final TextView whereText;

  @NonNull
  public final TextView whereTitleText;

  /**
   * Only bind calls this constructor, after every reference has been checked for null; the
   * constructor itself just copies the seventeen arguments into fields.
   */
  private AccidentTodo2CardBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout callPoliceLayout, @NonNull ImageView cardNumberImage,
      @NonNull ImageView dot1Image, @NonNull ImageView dot2Image, @NonNull ImageView dot3Image,
      @NonNull ImageView arrowImage, @NonNull LinearLayout contentLayout,
      @NonNull ConstraintLayout titleLayout, @NonNull TextView callAmbulanceText,
      @NonNull TextView cardNumberTitleText, @NonNull TextView rescueWhatText,
      @NonNull TextView whatMessageText, @NonNull TextView whatTitleText,
      @NonNull TextView whenTitleText, @NonNull TextView whereText,
      @NonNull TextView whereTitleText) {
    this.rootView = rootView;
    this.callPoliceLayout = callPoliceLayout;
    this.cardNumberImage = cardNumberImage;
    this.dot1Image = dot1Image;
    this.dot2Image = dot2Image;
    this.dot3Image = dot3Image;
    this.arrowImage = arrowImage;
    this.contentLayout = contentLayout;
    this.titleLayout = titleLayout;
    this.callAmbulanceText = callAmbulanceText;
    this.cardNumberTitleText = cardNumberTitleText;
    this.rescueWhatText = rescueWhatText;
    this.whatMessageText = whatMessageText;
    this.whatTitleText = whatTitleText;
    this.whenTitleText = whenTitleText;
    this.whereText = whereText;
    this.whereTitleText = whereTitleText;
  }

  /**
   * The argument must be the card root: ids are searched among its children, and the final cast to
   * CardView throws ClassCastException for any other root type, though only after all sixteen
   * lookups have passed.
   */
  @NonNull
  public static AccidentTodo2CardBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so its value after a break is the id of the view that was
    // missing.
    int id;
    // Each break leaves this block without reaching the return and lands on the throw. Since
    // lookups run in order, a layout missing both text_what_title and text_where_title reports
    // only text_what_title.
    missingId: {
      id = R.id.btn_call_police;
      // Casts happen directly on the lookup result; a view of another type under this id raises
      // ClassCastException instead of the missing-view error.
      ConstraintLayout callPoliceLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (callPoliceLayout == null) {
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

      id = R.id.image_home_accident_todo2_arrow;
      ImageView arrowImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = R.id.layout_home_accident_todo2_content;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.layout_home_accident_todo2_title;
      ConstraintLayout titleLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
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

      id = R.id.text_rescue_what_text;
      TextView rescueWhatText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (rescueWhatText == null) {
        break missingId;
      }

      id = R.id.text_what_message;
      TextView whatMessageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whatMessageText == null) {
        break missingId;
      }

      id = R.id.text_what_title;
      TextView whatTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whatTitleText == null) {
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

      // Runs only after all sixteen lookups found a view, so no field of the new binding is null.
      return new AccidentTodo2CardBinding((CardView) rootView, callPoliceLayout, cardNumberImage,
          dot1Image, dot2Image, dot3Image, arrowImage, contentLayout, titleLayout,
          callAmbulanceText, cardNumberTitleText, rescueWhatText, whatMessageText, whatTitleText,
          whenTitleText, whereText, whereTitleText);
    }
    // getResourceName maps the integer id back to its package:type/entry form, making the message
    // point at the id used in the layout file.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException here means the inflated layout and this binding disagree; no binding
    // object is returned in that case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
