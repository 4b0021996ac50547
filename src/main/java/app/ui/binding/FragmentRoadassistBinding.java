/*
 * Binds the fragment_roadassist layout, a ScrollView holding five included sections, each exposed
 * as its own nested binding. The sections are the fire, injured-person and warns-danger cards, the
 * accident contact menu and a homepage-check part. inflate creates the tree and calls bind. bind
 * finds each include by ID and passes it to that section's bind before moving on to the next. It
 * throws naming the first include that is missing, and leaves the inner views to the nested
 * bindings.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import elveto.activity.R;

public final class FragmentRoadassistBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final FireBinding cardAccidentTodoFire;

  @NonNull
  public final InjuredPersonBinding cardAccidentTodoInjuredPerson;

  @NonNull
  public final WarnsDangerBinding cardAccidentTodoWarnsDanger;

  @NonNull
  public final AccidentBinding partsAccidentContactMenu;

  /**
   * The field name and its binding type differ: the include's ID is parts_for_disabled_customer,
   * but its views are bound through CheckHomepageBinding.
   */
  @NonNull
  public final CheckHomepageBinding partsForDisabledCustomer;

  private FragmentRoadassistBinding(@NonNull ScrollView rootView,
      @NonNull FireBinding cardAccidentTodoFire,
      @NonNull InjuredPersonBinding cardAccidentTodoInjuredPerson,
      @NonNull WarnsDangerBinding cardAccidentTodoWarnsDanger,
      @NonNull AccidentBinding partsAccidentContactMenu,
      @NonNull CheckHomepageBinding partsForDisabledCustomer) {
    this.rootView = rootView;
    this.cardAccidentTodoFire = cardAccidentTodoFire;
    this.cardAccidentTodoInjuredPerson = cardAccidentTodoInjuredPerson;
    this.cardAccidentTodoWarnsDanger = cardAccidentTodoWarnsDanger;
    this.partsAccidentContactMenu = partsAccidentContactMenu;
    this.partsForDisabledCustomer = partsForDisabledCustomer;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRoadassistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then calling addView keeps the returned view the ScrollView root
    // that bind expects. A true attachToParent with a null parent throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.fragment_roadassist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRoadassistBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    missingId: {
      id = R.id.card_accident_todo_fire;
      // Each include is fetched as a plain View and converted right away. The nested bind for an
      // earlier section runs before later IDs are looked up, so anything it throws surfaces ahead
      // of a missing later include.
      View cardAccidentTodoFire = ViewBindings.findChildViewById(rootView, id);
      if (cardAccidentTodoFire == null) {
        break missingId;
      }
      FireBinding binding_cardAccidentTodoFire = FireBinding.bind(cardAccidentTodoFire);

      id = R.id.card_accident_todo_injured_person;
      View cardAccidentTodoInjuredPerson = ViewBindings.findChildViewById(rootView, id);
      if (cardAccidentTodoInjuredPerson == null) {
        break missingId;
      }
      InjuredPersonBinding binding_cardAccidentTodoInjuredPerson = InjuredPersonBinding.bind(cardAccidentTodoInjuredPerson);

      id = R.id.card_accident_todo_warns_danger;
      View cardAccidentTodoWarnsDanger = ViewBindings.findChildViewById(rootView, id);
      if (cardAccidentTodoWarnsDanger == null) {
        break missingId;
      }
      WarnsDangerBinding binding_cardAccidentTodoWarnsDanger = WarnsDangerBinding.bind(cardAccidentTodoWarnsDanger);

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

      // All five nested bindings have distinct types, so swapping any two arguments here fails to
      // compile; the ScrollView cast requires that root type.
      return new FragmentRoadassistBinding((ScrollView) rootView, binding_cardAccidentTodoFire,
          binding_cardAccidentTodoInjuredPerson, binding_cardAccidentTodoWarnsDanger,
          binding_partsAccidentContactMenu, binding_partsForDisabledCustomer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
