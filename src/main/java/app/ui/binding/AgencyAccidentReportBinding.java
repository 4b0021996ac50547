/*
 * Holds the views of the fragment_agency_accident_report layout, whose top view is a ScrollView.
 * It keeps a title, a back button, a call row, an information header, an agency name and three
 * title/value text pairs. Two included cards are wrapped in QuestionsAskedCardBinding and
 * LocationCardBinding. inflate builds the tree and defers to bind, which checks all thirteen ids
 * in declaration order and builds the nested bindings as it reaches them. The instance is
 * constructed only when every lookup has succeeded.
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
 * Views of the fragment_agency_accident_report layout.
 */
public final class AgencyAccidentReportBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView agencyAccidentReportTitle;

  @NonNull
  public final Button btnBackToHome;

  /**
   * A ConstraintLayout under btn_call, not a Button, so any tap handling must be set on this
   * layout by the caller.
   */
  @NonNull
  public final ConstraintLayout btnCall;

  @NonNull
  public final QuestionsAskedCardBinding cardQuestionsAsked;

  @NonNull
  public final LocationCardBinding layoutCurrentLocation;

  /**
   * Header container under layout_your_information_title, held only as a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout layoutYourInformationTitle;

  @NonNull
  public final TextView textAgencyName;

  /**
   * textBusinessHours, textHoliday and textPersonInCharge each have a matching ...Title field. No
   * text is set on any of them in this class.
   */
  @NonNull
  public final TextView textBusinessHours;

  @NonNull
  public final TextView textBusinessHoursTitle;

  @NonNull
  public final TextView textHoliday;

  @NonNull
  public final TextView textHolidayTitle;

  @NonNull
  public final TextView textPersonInCharge;

  @NonNull
  public final TextView textPersonInChargeTitle;

  /**
   * Private; bind is the only caller, and it passes each argument already checked for null.
   */
  private AgencyAccidentReportBinding(@NonNull ScrollView rootView,
      @NonNull TextView agencyAccidentReportTitle, @NonNull Button btnBackToHome,
      @NonNull ConstraintLayout btnCall, @NonNull QuestionsAskedCardBinding cardQuestionsAsked,
      @NonNull LocationCardBinding layoutCurrentLocation,
      @NonNull ConstraintLayout layoutYourInformationTitle, @NonNull TextView textAgencyName,
      @NonNull TextView textBusinessHours, @NonNull TextView textBusinessHoursTitle,
      @NonNull TextView textHoliday, @NonNull TextView textHolidayTitle,
      @NonNull TextView textPersonInCharge, @NonNull TextView textPersonInChargeTitle) {
    this.rootView = rootView;
    this.agencyAccidentReportTitle = agencyAccidentReportTitle;
    this.btnBackToHome = btnBackToHome;
    this.btnCall = btnCall;
    this.cardQuestionsAsked = cardQuestionsAsked;
    this.layoutCurrentLocation = layoutCurrentLocation;
    this.layoutYourInformationTitle = layoutYourInformationTitle;
    this.textAgencyName = textAgencyName;
    this.textBusinessHours = textBusinessHours;
    this.textBusinessHoursTitle = textBusinessHoursTitle;
    this.textHoliday = textHoliday;
    this.textHolidayTitle = textHolidayTitle;
    this.textPersonInCharge = textPersonInCharge;
    this.textPersonInChargeTitle = textPersonInChargeTitle;
  }

  /**
   * Returns the same ScrollView object that was passed to bind, with no further lookup.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AgencyAccidentReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the ScrollView itself rather than the
    // parent. Attaching happens next, through addView.
    View root = inflater.inflate(R.layout.fragment_agency_accident_report, parent, false);
    // Needs a non-null parent when true. The view is added before bind runs, so it stays added if
    // bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AgencyAccidentReportBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.agency_accident_report_title;
      TextView agencyAccidentReportTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (agencyAccidentReportTitle == null) {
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
      // Only presence is checked here; QuestionsAskedCardBinding.bind then resolves the card's
      // inner views. An exception from it leaves this method directly instead of through the
      // missing-id report.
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

      // Lookups after the two nested cards continue in declaration order, and the first missing
      // view stops the block.
      id = R.id.layout_your_information_title;
      ConstraintLayout layoutYourInformationTitle = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutYourInformationTitle == null) {
        break missingId;
      }

      id = R.id.text_agency_name;
      TextView textAgencyName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textAgencyName == null) {
        break missingId;
      }

      id = R.id.text_business_hours;
      TextView textBusinessHours = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textBusinessHours == null) {
        break missingId;
      }

      id = R.id.text_business_hours_title;
      TextView textBusinessHoursTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textBusinessHoursTitle == null) {
        break missingId;
      }

      id = R.id.text_holiday;
      TextView textHoliday = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textHoliday == null) {
        break missingId;
      }

      id = R.id.text_holiday_title;
      TextView textHolidayTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textHolidayTitle == null) {
        break missingId;
      }

      id = R.id.text_person_in_charge;
      TextView textPersonInCharge = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textPersonInCharge == null) {
        break missingId;
      }

      id = R.id.text_person_in_charge_title;
      TextView textPersonInChargeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textPersonInChargeTitle == null) {
        break missingId;
      }

      // The ScrollView cast of rootView happens only here, after every lookup has passed.
      return new AgencyAccidentReportBinding((ScrollView) rootView, agencyAccidentReportTitle,
          btnBackToHome, btnCall, binding_cardQuestionsAsked, binding_layoutCurrentLocation,
          layoutYourInformationTitle, textAgencyName, textBusinessHours, textBusinessHoursTitle,
          textHoliday, textHolidayTitle, textPersonInCharge, textPersonInChargeTitle);
    }
    // Example: if text_holiday is absent, id equals R.id.text_holiday when the block exits, and
    // the message gives its full resource name. text_holiday_title and the ids after it are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
