/*
 * Holds the views of the home-accident layout so a fragment can reach them without repeated
 * lookups. inflate builds the layout and hands it to bind, which looks up each required child by
 * ID in a fixed order, wraps the five to-do cards, the contact menu and the guidance part in their
 * own binding classes, and keeps the detail link as a TextView. The first view not found stops the
 * search and raises an error naming its resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import elveto.activity.R;

/**
 * Views of the fragment_home_accident layout (the home-accident screen of CarAccidentFragment):
 * five to-do cards, the contact menu, the guidance text and the detail link.
 */
public final class HomeAccidentBinding {
  /**
   * bind casts the root to ScrollView, so a layout whose top view is another type fails there with
   * ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each card field is a nested binding built from that card's root view by its own bind method.
   */
  @NonNull
  public final AccidentTodo1CardBinding todo1Card;

  @NonNull
  public final AccidentTodo2CardBinding todo2Card;

  @NonNull
  public final AccidentTodo3CardBinding todo3Card;

  @NonNull
  public final AccidentTodo4CardBinding todo4Card;

  @NonNull
  public final AccidentTodo5CardBinding todo5Card;

  @NonNull
  public final AccidentBinding onlineContact;

  @NonNull
  public final CheckHomepageBinding guidance;

  @NonNull
  public final TextView linkDetail;

  private HomeAccidentBinding(@NonNull ScrollView rootView,
      @NonNull AccidentTodo1CardBinding todo1Card, @NonNull AccidentTodo2CardBinding todo2Card,
      @NonNull AccidentTodo3CardBinding todo3Card, @NonNull AccidentTodo4CardBinding todo4Card,
      @NonNull AccidentTodo5CardBinding todo5Card, @NonNull AccidentBinding onlineContact,
      @NonNull CheckHomepageBinding guidance, @NonNull TextView linkDetail) {
    this.rootView = rootView;
    this.todo1Card = todo1Card;
    this.todo2Card = todo2Card;
    this.todo3Card = todo3Card;
    this.todo4Card = todo4Card;
    this.todo5Card = todo5Card;
    this.onlineContact = onlineContact;
    this.guidance = guidance;
    this.linkDetail = linkDetail;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeAccidentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view afterwards, so the root is attached at most once; when
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_home_accident, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeAccidentBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it still names the view that was not found.
    int id;
    // The labeled block is an early exit: any failed lookup breaks out to the error code below,
    // skipping the constructor.
    missingId: {
      id = R.id.card_home_accident_todo1;
      View todo1Card = ViewBindings.findChildViewById(rootView, id);
      if (todo1Card == null) {
        break missingId;
      }
      AccidentTodo1CardBinding binding_todo1Card = AccidentTodo1CardBinding.bind(todo1Card);

      id = R.id.card_home_accident_todo2;
      View todo2Card = ViewBindings.findChildViewById(rootView, id);
      if (todo2Card == null) {
        break missingId;
      }
      AccidentTodo2CardBinding binding_todo2Card = AccidentTodo2CardBinding.bind(todo2Card);

      id = R.id.card_home_accident_todo3;
      View todo3Card = ViewBindings.findChildViewById(rootView, id);
      if (todo3Card == null) {
        break missingId;
      }
      AccidentTodo3CardBinding binding_todo3Card = AccidentTodo3CardBinding.bind(todo3Card);

      id = R.id.card_home_accident_todo4;
      View todo4Card = ViewBindings.findChildViewById(rootView, id);
      if (todo4Card == null) {
        break missingId;
      }
      AccidentTodo4CardBinding binding_todo4Card = AccidentTodo4CardBinding.bind(todo4Card);

      id = R.id.card_home_accident_todo5;
      View todo5Card = ViewBindings.findChildViewById(rootView, id);
      if (todo5Card == null) {
        break missingId;
      }
      AccidentTodo5CardBinding binding_todo5Card = AccidentTodo5CardBinding.bind(todo5Card);

      id = R.id.parts_accident_contact_menu;
      View onlineContact = ViewBindings.findChildViewById(rootView, id);
      if (onlineContact == null) {
        break missingId;
      }
      AccidentBinding binding_onlineContact = AccidentBinding.bind(onlineContact);

      id = R.id.parts_for_disabled_customer;
      View guidance = ViewBindings.findChildViewById(rootView, id);
      if (guidance == null) {
        break missingId;
      }
      CheckHomepageBinding binding_guidance = CheckHomepageBinding.bind(guidance);

      id = R.id.text_link_detail;
      // findChildViewById is generic, so the result is cast to TextView at this assignment; a view
      // of another class under this ID would throw ClassCastException here.
      TextView linkDetail = ViewBindings.findChildViewById(rootView, id);
      if (linkDetail == null) {
        break missingId;
      }

      return new HomeAccidentBinding((ScrollView) rootView, binding_todo1Card, binding_todo2Card,
          binding_todo3Card, binding_todo4Card, binding_todo5Card, binding_onlineContact,
          binding_guidance, linkDetail);
    }
    // Converts the numeric ID into its resource name for the message, ending in
    // id/text_link_detail when the detail link is the one missing.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null: it either returns a full binding or throws here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
