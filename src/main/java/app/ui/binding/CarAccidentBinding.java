/*
 * Holds the fragment_car_accident layout, whose top view is a ScrollView. Its six required
 * children are all included sections, each wrapped in its own binding class rather than held as a
 * View. bind finds each section's container by id and passes it to that class's bind, building the
 * instance only after all six succeed. inflate builds the tree and defers to bind. A section
 * missing from the layout stops bind with a NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import elveto.activity.R;
import androidx.viewbinding.ViewBindings;

/**
 * Views of the fragment_car_accident layout.
 */
public final class CarAccidentBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Each field is a nested binding, and its views are reached through that binding's own fields.
   * For the four accidentTodo fields, names differ from ids: they are found under
   * card_accident_todo_call_police, _check_witness, _contact_agency_tmnf and _rescue.
   */
  @NonNull
  public final CardCallPoliceBinding accidentTodoCallPolice;

  @NonNull
  public final CardCheckWitnessBinding accidentTodoCheckWitness;

  @NonNull
  public final ContactAgencyTmnfBinding accidentTodoContactAgency;

  @NonNull
  public final RescueBinding accidentTodoRescue;

  @NonNull
  public final AccidentBinding partsAccidentContactMenu;

  @NonNull
  public final CheckHomepageBinding partsForDisabledCustomer;

  private CarAccidentBinding(@NonNull ScrollView rootView,
      @NonNull CardCallPoliceBinding accidentTodoCallPolice,
      @NonNull CardCheckWitnessBinding accidentTodoCheckWitness,
      @NonNull ContactAgencyTmnfBinding accidentTodoContactAgency,
      @NonNull RescueBinding accidentTodoRescue,
      @NonNull AccidentBinding partsAccidentContactMenu,
      @NonNull CheckHomepageBinding partsForDisabledCustomer) {
    this.rootView = rootView;
    this.accidentTodoCallPolice = accidentTodoCallPolice;
    this.accidentTodoCheckWitness = accidentTodoCheckWitness;
    this.accidentTodoContactAgency = accidentTodoContactAgency;
    this.accidentTodoRescue = accidentTodoRescue;
    this.partsAccidentContactMenu = partsAccidentContactMenu;
    this.partsForDisabledCustomer = partsForDisabledCustomer;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CarAccidentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the ScrollView itself is returned for bind. addView below
    // attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_car_accident, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CarAccidentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.card_accident_todo_call_police;
      // The container is checked only for presence; CardCallPoliceBinding.bind then checks the
      // card's inner views. Anything it throws leaves this method directly, not through the
      // missing-id report below.
      View accidentTodoCallPolice = ViewBindings.findChildViewById(rootView, id);
      if (accidentTodoCallPolice == null) {
        break missingId;
      }
      CardCallPoliceBinding binding_accidentTodoCallPolice = CardCallPoliceBinding.bind(accidentTodoCallPolice);

      id = R.id.card_accident_todo_check_witness;
      View accidentTodoCheckWitness = ViewBindings.findChildViewById(rootView, id);
      if (accidentTodoCheckWitness == null) {
        break missingId;
      }
      CardCheckWitnessBinding binding_accidentTodoCheckWitness = CardCheckWitnessBinding.bind(accidentTodoCheckWitness);

      id = R.id.card_accident_todo_contact_agency_tmnf;
      View accidentTodoContactAgency = ViewBindings.findChildViewById(rootView, id);
      if (accidentTodoContactAgency == null) {
        break missingId;
      }
      ContactAgencyTmnfBinding binding_accidentTodoContactAgency = ContactAgencyTmnfBinding.bind(accidentTodoContactAgency);

      id = R.id.card_accident_todo_rescue;
      View accidentTodoRescue = ViewBindings.findChildViewById(rootView, id);
      if (accidentTodoRescue == null) {
        break missingId;
      }
      RescueBinding binding_accidentTodoRescue = RescueBinding.bind(accidentTodoRescue);

      // Lookups continue in declaration order, so a missing later section is reported only if all
      // earlier ones exist.
      id = R.id.parts_accident_contact_menu;
      View partsAccidentContactMenu = ViewBindings.findChildViewById(rootView, id);
      if (partsAccidentContactMenu == null) {
        break missingId;
      }
      AccidentBinding binding_partsAccidentContactMenu = AccidentBinding.bind(partsAccidentContactMenu);

      id = R.id.parts_for_disabled_customer;
      View partsForDisabledCustomer = ViewBindings.findChildViewById(rootView, id);
      if (partsForDisabledCustomer == null) {
        break missingId;
      }
      CheckHomepageBinding binding_partsForDisabledCustomer = CheckHomepageBinding.bind(partsForDisabledCustomer);

      // All six nested bindings exist by this point, and the ScrollView cast of rootView happens
      // only here.
      return new CarAccidentBinding((ScrollView) rootView, binding_accidentTodoCallPolice,
          binding_accidentTodoCheckWitness, binding_accidentTodoContactAgency,
          binding_accidentTodoRescue, binding_partsAccidentContactMenu,
          binding_partsForDisabledCustomer);
    }
    // Example: with card_accident_todo_rescue absent, id is R.id.card_accident_todo_rescue here
    // and the message names it. The last two sections were never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
