/*
 * Binds the views of a call-police card, whose root is a CardView, into typed public fields. The
 * class offers only bind and no inflate, so the caller supplies a view tree that has already been
 * built. bind checks fifteen child IDs in a fixed order. It either returns a holder with all
 * fifteen set or throws naming the first one it did not find.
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

public final class CardCallPoliceBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout btnCallPolice;

  @NonNull
  public final ImageView imageCallPoliceArrow;

  @NonNull
  public final ImageView imageCallPoliceDot1;

  @NonNull
  public final ImageView imageCallPoliceDot2;

  @NonNull
  public final ImageView imageCallPoliceDot3;

  @NonNull
  public final ImageView imageCardNumber3;

  @NonNull
  public final LinearLayout layoutCallPoliceContent;

  @NonNull
  public final ConstraintLayout layoutCallPoliceTitle;

  @NonNull
  public final TextView textCallPolice;

  @NonNull
  public final TextView textCallPoliceSituationText;

  @NonNull
  public final TextView textCallPoliceSituationTitle;

  @NonNull
  public final TextView textCallPoliceWhatText;

  @NonNull
  public final TextView textCallPoliceWhatTitle;

  @NonNull
  public final TextView textCallPoliceWhereText;

  @NonNull
  public final TextView textCallPoliceWhereTitle;

  /**
   * Private, so bind is the only way to create an instance, and every argument has been
   * null-checked before it arrives here.
   */
  private CardCallPoliceBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout btnCallPolice, @NonNull ImageView imageCallPoliceArrow,
      @NonNull ImageView imageCallPoliceDot1, @NonNull ImageView imageCallPoliceDot2,
      @NonNull ImageView imageCallPoliceDot3, @NonNull ImageView imageCardNumber3,
      @NonNull LinearLayout layoutCallPoliceContent,
      @NonNull ConstraintLayout layoutCallPoliceTitle, @NonNull TextView textCallPolice,
      @NonNull TextView textCallPoliceSituationText,
      @NonNull TextView textCallPoliceSituationTitle, @NonNull TextView textCallPoliceWhatText,
      @NonNull TextView textCallPoliceWhatTitle, @NonNull TextView textCallPoliceWhereText,
      @NonNull TextView textCallPoliceWhereTitle) {
    this.rootView = rootView;
    this.btnCallPolice = btnCallPolice;
    this.imageCallPoliceArrow = imageCallPoliceArrow;
    this.imageCallPoliceDot1 = imageCallPoliceDot1;
    this.imageCallPoliceDot2 = imageCallPoliceDot2;
    this.imageCallPoliceDot3 = imageCallPoliceDot3;
    this.imageCardNumber3 = imageCardNumber3;
    this.layoutCallPoliceContent = layoutCallPoliceContent;
    this.layoutCallPoliceTitle = layoutCallPoliceTitle;
    this.textCallPolice = textCallPolice;
    this.textCallPoliceSituationText = textCallPoliceSituationText;
    this.textCallPoliceSituationTitle = textCallPoliceSituationTitle;
    this.textCallPoliceWhatText = textCallPoliceWhatText;
    this.textCallPoliceWhatTitle = textCallPoliceWhatTitle;
    this.textCallPoliceWhereText = textCallPoliceWhereText;
    this.textCallPoliceWhereTitle = textCallPoliceWhereTitle;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardCallPoliceBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    // Example: if every view through image_card_number_3 is found but layout_call_police_content
    // is absent, id still holds R.id.layout_call_police_content when the break fires, and the
    // exception names that resource.
    missingId: {
      id = R.id.btn_call_police;
      ConstraintLayout btnCallPolice = ViewBindings.findChildViewById(rootView, id);
      if (btnCallPolice == null) {
        break missingId;
      }

      id = R.id.image_call_police_arrow;
      ImageView imageCallPoliceArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageCallPoliceArrow == null) {
        break missingId;
      }

      id = R.id.image_call_police_dot1;
      ImageView imageCallPoliceDot1 = ViewBindings.findChildViewById(rootView, id);
      if (imageCallPoliceDot1 == null) {
        break missingId;
      }

      id = R.id.image_call_police_dot2;
      ImageView imageCallPoliceDot2 = ViewBindings.findChildViewById(rootView, id);
      if (imageCallPoliceDot2 == null) {
        break missingId;
      }

      id = R.id.image_call_police_dot3;
      ImageView imageCallPoliceDot3 = ViewBindings.findChildViewById(rootView, id);
      if (imageCallPoliceDot3 == null) {
        break missingId;
      }

      id = R.id.image_card_number_3;
      ImageView imageCardNumber3 = ViewBindings.findChildViewById(rootView, id);
      if (imageCardNumber3 == null) {
        break missingId;
      }

      id = R.id.layout_call_police_content;
      LinearLayout layoutCallPoliceContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutCallPoliceContent == null) {
        break missingId;
      }

      id = R.id.layout_call_police_title;
      ConstraintLayout layoutCallPoliceTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutCallPoliceTitle == null) {
        break missingId;
      }

      // The order of these checks only decides which ID is reported when several are missing;
      // every one must be present for a binding to be returned.
      id = R.id.text_call_police;
      TextView textCallPolice = ViewBindings.findChildViewById(rootView, id);
      if (textCallPolice == null) {
        break missingId;
      }

      id = R.id.text_call_police_situation_text;
      TextView textCallPoliceSituationText = ViewBindings.findChildViewById(rootView, id);
      if (textCallPoliceSituationText == null) {
        break missingId;
      }

      id = R.id.text_call_police_situation_title;
      TextView textCallPoliceSituationTitle = ViewBindings.findChildViewById(rootView, id);
      if (textCallPoliceSituationTitle == null) {
        break missingId;
      }

      id = R.id.text_call_police_what_text;
      TextView textCallPoliceWhatText = ViewBindings.findChildViewById(rootView, id);
      if (textCallPoliceWhatText == null) {
        break missingId;
      }

      id = R.id.text_call_police_what_title;
      TextView textCallPoliceWhatTitle = ViewBindings.findChildViewById(rootView, id);
      if (textCallPoliceWhatTitle == null) {
        break missingId;
      }

      id = R.id.text_call_police_where_text;
      TextView textCallPoliceWhereText = ViewBindings.findChildViewById(rootView, id);
      if (textCallPoliceWhereText == null) {
        break missingId;
      }

      id = R.id.text_call_police_where_title;
      TextView textCallPoliceWhereTitle = ViewBindings.findChildViewById(rootView, id);
      if (textCallPoliceWhereTitle == null) {
        break missingId;
      }

      // Casting to CardView requires the card's root to be a CardView. The arguments must follow
      // the constructor's parameter order: many share a type, so a swap would still compile and
      // silently bind the wrong views.
      return new CardCallPoliceBinding((CardView) rootView, btnCallPolice, imageCallPoliceArrow,
          imageCallPoliceDot1, imageCallPoliceDot2, imageCallPoliceDot3, imageCardNumber3,
          layoutCallPoliceContent, layoutCallPoliceTitle, textCallPolice,
          textCallPoliceSituationText, textCallPoliceSituationTitle, textCallPoliceWhatText,
          textCallPoliceWhatTitle, textCallPoliceWhereText, textCallPoliceWhereTitle);
    }
    // Reached only through a break, so id is always the ID whose lookup returned null.
    // getResourceName turns it into the readable package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a binding with an unset
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
