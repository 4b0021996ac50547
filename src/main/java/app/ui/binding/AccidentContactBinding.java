/*
 * Holds the views of the fragment_accident_contact layout, whose top view is a NestedScrollView,
 * as typed final fields. inflate builds the layout, optionally adds it to a parent and passes the
 * new tree to bind. bind looks up all thirteen child views by id in a fixed order and calls the
 * private constructor only after every lookup succeeds, so no instance is built with a field
 * unset. At the first id that is not found, bind stops and throws a NullPointerException naming
 * that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import elveto.activity.R;
import androidx.viewbinding.ViewBindings;

/**
 * Views of the fragment_accident_contact layout.
 */
public final class AccidentContactBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Found under accident_claim_list. Nothing in this class sets its adapter or layout manager, so
   * the caller must.
   */
  @NonNull
  public final RecyclerView accidentClaimList;

  /**
   * One of three cards, found under btn_car_accident, btn_overseas_trip_emergency and
   * btn_road_assist. No click listeners are set in this class.
   */
  @NonNull
  public final CardView btnCarAccident;

  @NonNull
  public final CardView btnOverseasTripEmergency;

  @NonNull
  public final CardView btnRoadAssist;

  @NonNull
  public final ImageView imageCarAccident;

  @NonNull
  public final ImageView imageOverseasTrip;

  @NonNull
  public final ImageView imageRoadAssist;

  @NonNull
  public final TextView textCarAccidentMessage;

  @NonNull
  public final TextView textCarAccidentTitle;

  @NonNull
  public final TextView textOverseasTripMessage;

  @NonNull
  public final TextView textOverseasTripTitle;

  @NonNull
  public final TextView textRoadAssistMessage;

  @NonNull
  public final TextView textRoadAssistTitle;

  /**
   * Private, so instances come only from bind, after each argument has been checked for null. It
   * only stores the references.
   */
  private AccidentContactBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView accidentClaimList, @NonNull CardView btnCarAccident,
      @NonNull CardView btnOverseasTripEmergency, @NonNull CardView btnRoadAssist,
      @NonNull ImageView imageCarAccident, @NonNull ImageView imageOverseasTrip,
      @NonNull ImageView imageRoadAssist, @NonNull TextView textCarAccidentMessage,
      @NonNull TextView textCarAccidentTitle, @NonNull TextView textOverseasTripMessage,
      @NonNull TextView textOverseasTripTitle, @NonNull TextView textRoadAssistMessage,
      @NonNull TextView textRoadAssistTitle) {
    this.rootView = rootView;
    this.accidentClaimList = accidentClaimList;
    this.btnCarAccident = btnCarAccident;
    this.btnOverseasTripEmergency = btnOverseasTripEmergency;
    this.btnRoadAssist = btnRoadAssist;
    this.imageCarAccident = imageCarAccident;
    this.imageOverseasTrip = imageOverseasTrip;
    this.imageRoadAssist = imageRoadAssist;
    this.textCarAccidentMessage = textCarAccidentMessage;
    this.textCarAccidentTitle = textCarAccidentTitle;
    this.textOverseasTripMessage = textOverseasTripMessage;
    this.textOverseasTripTitle = textOverseasTripTitle;
    this.textRoadAssistMessage = textRoadAssistMessage;
    this.textRoadAssistTitle = textRoadAssistTitle;
  }

  /**
   * Returns the layout's top view. If inflate was called with attachToParent false, this view is
   * in no parent yet and the caller must add it.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AccidentContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given. The parent still supplies layout params,
    // and the inflater then returns the layout's own top view rather than the parent. bind needs
    // that top view so it can cast it to NestedScrollView.
    View root = inflater.inflate(R.layout.fragment_accident_contact, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it. The
    // view is added before bind runs, so it stays added even if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's top view, a NestedScrollView, or the cast in the return throws
   * ClassCastException. An id that names a view of another type also throws, on its own cast.
   */
  @NonNull
  public static AccidentContactBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    // id always holds the last id tried, so after a break it names the missing view. Example: if
    // the claim list and btn_car_accident are found but btn_overseas_trip_emergency is not, the
    // block exits with id set to R.id.btn_overseas_trip_emergency and the ten later lookups never
    // run.
    missingId: {
      id = R.id.accident_claim_list;
      RecyclerView accidentClaimList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (accidentClaimList == null) {
        break missingId;
      }

      id = R.id.btn_car_accident;
      CardView btnCarAccident = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (btnCarAccident == null) {
        break missingId;
      }

      id = R.id.btn_overseas_trip_emergency;
      CardView btnOverseasTripEmergency = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (btnOverseasTripEmergency == null) {
        break missingId;
      }

      id = R.id.btn_road_assist;
      CardView btnRoadAssist = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (btnRoadAssist == null) {
        break missingId;
      }

      id = R.id.image_car_accident;
      ImageView imageCarAccident = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageCarAccident == null) {
        break missingId;
      }

      id = R.id.image_overseas_trip;
      ImageView imageOverseasTrip = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageOverseasTrip == null) {
        break missingId;
      }

      id = R.id.image_road_assist;
      ImageView imageRoadAssist = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageRoadAssist == null) {
        break missingId;
      }

      id = R.id.text_car_accident_message;
      TextView textCarAccidentMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textCarAccidentMessage == null) {
        break missingId;
      }

      id = R.id.text_car_accident_title;
      TextView textCarAccidentTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textCarAccidentTitle == null) {
        break missingId;
      }

      id = R.id.text_overseas_trip_message;
      TextView textOverseasTripMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textOverseasTripMessage == null) {
        break missingId;
      }

      id = R.id.text_overseas_trip_title;
      TextView textOverseasTripTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textOverseasTripTitle == null) {
        break missingId;
      }

      id = R.id.text_road_assist_message;
      TextView textRoadAssistMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textRoadAssistMessage == null) {
        break missingId;
      }

      id = R.id.text_road_assist_title;
      TextView textRoadAssistTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textRoadAssistTitle == null) {
        break missingId;
      }

      return new AccidentContactBinding((NestedScrollView) rootView, accidentClaimList,
          btnCarAccident, btnOverseasTripEmergency, btnRoadAssist, imageCarAccident,
          imageOverseasTrip, imageRoadAssist, textCarAccidentMessage, textCarAccidentTitle,
          textOverseasTripMessage, textOverseasTripTitle, textRoadAssistMessage,
          textRoadAssistTitle);
    }
    // getResourceName turns the int id into its full package:type/entry name, so the message shows
    // the layout's id name instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
