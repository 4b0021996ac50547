/*
 * Holds the views of the fragment_accident_reception_center_report layout, whose top view is a
 * ScrollView. Three plain views are held directly. The two included cards are wrapped in their own
 * bindings, QuestionsAskedCardBinding and LocationCardBinding, by passing each found container to
 * that class's bind. As elsewhere, inflate builds the tree, optionally adds it to a parent and
 * defers to bind, which looks up each id in turn before constructing the instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import elveto.activity.R;
import androidx.viewbinding.ViewBindings;

/**
 * Views of the fragment_accident_reception_center_report layout.
 */
public final class AccidentReceptionCenterReportBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView accidentReportTitle;

  @NonNull
  public final Button btnBackToHome;

  @NonNull
  public final ConstraintLayout btnCall;

  /**
   * A nested binding rather than a View; the card's inner views are reached through it.
   */
  @NonNull
  public final QuestionsAskedCardBinding cardQuestionsAsked;

  @NonNull
  public final LocationCardBinding layoutCurrentLocation;

  private AccidentReceptionCenterReportBinding(@NonNull ScrollView rootView,
      @NonNull TextView accidentReportTitle, @NonNull Button btnBackToHome,
      @NonNull ConstraintLayout btnCall, @NonNull QuestionsAskedCardBinding cardQuestionsAsked,
      @NonNull LocationCardBinding layoutCurrentLocation) {
    this.rootView = rootView;
    this.accidentReportTitle = accidentReportTitle;
    this.btnBackToHome = btnBackToHome;
    this.btnCall = btnCall;
    this.cardQuestionsAsked = cardQuestionsAsked;
    this.layoutCurrentLocation = layoutCurrentLocation;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AccidentReceptionCenterReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflater returns the ScrollView itself rather than the
    // parent. addView below does the attaching, and it needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_accident_reception_center_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccidentReceptionCenterReportBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.accident_report_title;
      TextView accidentReportTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accidentReportTitle == null) {
        break missingId;
      }

      id = R.id.btn_back_to_home;
      Button btnBackToHome = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnBackToHome == null) {
        break missingId;
      }

      id = R.id.btn_call;
      ConstraintLayout btnCall = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnCall == null) {
        break missingId;
      }

      id = R.id.card_questions_asked;
      // Looked up as a plain View because only its presence is checked here. The nested bind then
      // resolves the card's inner views. Any exception that nested bind throws passes straight out
      // of this method, bypassing the missing-id report below.
      View cardQuestionsAsked = ViewBindings.findChildViewById(rootView, id);
      if (cardQuestionsAsked == null) {
        break missingId;
      }
      QuestionsAskedCardBinding binding_cardQuestionsAsked = QuestionsAskedCardBinding.bind(cardQuestionsAsked);

      id = R.id.layout_current_location;
      View layoutCurrentLocation = ViewBindings.findChildViewById(rootView, id);
      if (layoutCurrentLocation == null) {
        break missingId;
      }
      LocationCardBinding binding_layoutCurrentLocation = LocationCardBinding.bind(layoutCurrentLocation);

      // Reached only after all five lookups succeed and both nested bindings are built; the
      // ScrollView cast happens here.
      return new AccidentReceptionCenterReportBinding((ScrollView) rootView, accidentReportTitle,
          btnBackToHome, btnCall, binding_cardQuestionsAsked, binding_layoutCurrentLocation);
    }
    // id still holds the id whose lookup returned null, for example R.id.btn_call if only that
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
