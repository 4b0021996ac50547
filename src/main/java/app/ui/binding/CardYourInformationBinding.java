/*
 * Binds a CardView-rooted information card into typed public fields: a company image, a title
 * layout, a company-name text and a body text. bind looks up the four children in that order and
 * returns a fully filled holder or throws naming the first missing ID.
 * FragmentRoadassistReportBinding calls this bind on its included reception-center card.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import elveto.activity.R;

public final class CardYourInformationBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imageCompany;

  @NonNull
  public final ConstraintLayout layoutYourInformationTitle;

  @NonNull
  public final TextView textCompanyName;

  @NonNull
  public final TextView textYourInformationText;

  private CardYourInformationBinding(@NonNull CardView rootView, @NonNull ImageView imageCompany,
      @NonNull ConstraintLayout layoutYourInformationTitle, @NonNull TextView textCompanyName,
      @NonNull TextView textYourInformationText) {
    this.rootView = rootView;
    this.imageCompany = imageCompany;
    this.layoutYourInformationTitle = layoutYourInformationTitle;
    this.textCompanyName = textCompanyName;
    this.textYourInformationText = textYourInformationText;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardYourInformationBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    // Example: if image_company is found but layout_your_information_title is missing, the break
    // fires with id still equal to the title's ID, and the two text lookups are never made.
    missingId: {
      id = R.id.image_company;
      ImageView imageCompany = ViewBindings.findChildViewById(rootView, id);
      if (imageCompany == null) {
        break missingId;
      }

      id = R.id.layout_your_information_title;
      ConstraintLayout layoutYourInformationTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutYourInformationTitle == null) {
        break missingId;
      }

      id = R.id.text_company_name;
      TextView textCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (textCompanyName == null) {
        break missingId;
      }

      id = R.id.text_your_information_text;
      TextView textYourInformationText = ViewBindings.findChildViewById(rootView, id);
      if (textYourInformationText == null) {
        break missingId;
      }

      // The cast requires the card's root view to be a CardView; a different root compiles but
      // throws ClassCastException here.
      return new CardYourInformationBinding((CardView) rootView, imageCompany,
          layoutYourInformationTitle, textCompanyName, textYourInformationText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
