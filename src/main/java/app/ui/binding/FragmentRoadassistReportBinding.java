/*
 * Binds the fragment_roadassist_report layout, a ScrollView with a back-to-home button, a call
 * button and three included cards. inflate creates the tree and passes its root to bind. bind
 * checks the two buttons, then resolves each card include and hands it to its own binding. The
 * reception-center card goes to CardYourInformationBinding, the current location to
 * LocationCardBinding and the asked questions to QuestionsAskedCardBinding. A missing view for any
 * of these five IDs makes bind throw naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import elveto.activity.R;

public final class FragmentRoadassistReportBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnBackToHome;

  /**
   * btnCall is typed ConstraintLayout, unlike btnBackToHome, so Button-specific methods are not
   * available on it.
   */
  @NonNull
  public final ConstraintLayout btnCall;

  /**
   * Because this is a CardYourInformationBinding, the reception-center card must contain
   * image_company, layout_your_information_title, text_company_name and
   * text_your_information_text, or the nested bind throws for that card.
   */
  @NonNull
  public final CardYourInformationBinding cardAccidentReceptionCenter;

  @NonNull
  public final LocationCardBinding cardCurrentLocation;

  @NonNull
  public final QuestionsAskedCardBinding cardQuestionsAsked;

  private FragmentRoadassistReportBinding(@NonNull ScrollView rootView,
      @NonNull Button btnBackToHome, @NonNull ConstraintLayout btnCall,
      @NonNull CardYourInformationBinding cardAccidentReceptionCenter,
      @NonNull LocationCardBinding cardCurrentLocation,
      @NonNull QuestionsAskedCardBinding cardQuestionsAsked) {
    this.rootView = rootView;
    this.btnBackToHome = btnBackToHome;
    this.btnCall = btnCall;
    this.cardAccidentReceptionCenter = cardAccidentReceptionCenter;
    this.cardCurrentLocation = cardCurrentLocation;
    this.cardQuestionsAsked = cardQuestionsAsked;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRoadassistReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_roadassist_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRoadassistReportBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    // Example: if both buttons exist but card_current_location is missing, the reception-center
    // card has already been bound, then id is left at card_current_location and the throw names
    // it.
    missingId: {
      id = R.id.btn_back_to_home;
      Button btnBackToHome = ViewBindings.findChildViewById(rootView, id);
      if (btnBackToHome == null) {
        break missingId;
      }

      id = R.id.btn_call;
      ConstraintLayout btnCall = ViewBindings.findChildViewById(rootView, id);
      if (btnCall == null) {
        break missingId;
      }

      id = R.id.card_accident_reception_center;
      View cardAccidentReceptionCenter = ViewBindings.findChildViewById(rootView, id);
      if (cardAccidentReceptionCenter == null) {
        break missingId;
      }
      CardYourInformationBinding binding_cardAccidentReceptionCenter = CardYourInformationBinding.bind(cardAccidentReceptionCenter);

      id = R.id.card_current_location;
      View cardCurrentLocation = ViewBindings.findChildViewById(rootView, id);
      if (cardCurrentLocation == null) {
        break missingId;
      }
      LocationCardBinding binding_cardCurrentLocation = LocationCardBinding.bind(cardCurrentLocation);

      id = R.id.card_questions_asked;
      View cardQuestionsAsked = ViewBindings.findChildViewById(rootView, id);
      if (cardQuestionsAsked == null) {
        break missingId;
      }
      QuestionsAskedCardBinding binding_cardQuestionsAsked = QuestionsAskedCardBinding.bind(cardQuestionsAsked);

      // The cast requires the layout root to be a ScrollView, the type getRoot returns.
      return new FragmentRoadassistReportBinding((ScrollView) rootView, btnBackToHome, btnCall,
          binding_cardAccidentReceptionCenter, binding_cardCurrentLocation,
          binding_cardQuestionsAsked);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
