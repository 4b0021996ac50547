/*
 * Gives direct references to the phone number field and the next button of the
 * fragment_phone_number layout. inflate creates the layout and passes it to bind, which finds both
 * views by ID in order and throws, naming the first one missing, when either is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import elveto.activity.R;

/**
 * Views of the fragment_phone_number layout (phone number entry).
 */
public final class PhoneNumberBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editTextTelNumber;

  @NonNull
  public final Button nextButton;

  /**
   * Private, so instances come only from bind after both views were found.
   */
  private PhoneNumberBinding(@NonNull LinearLayout rootView, @NonNull EditText editTextTelNumber,
      @NonNull Button nextButton) {
    this.rootView = rootView;
    this.editTextTelNumber = editTextTelNumber;
    this.nextButton = nextButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; parent must be non-null when attachToParent is
    // true, as addView is called on it.
    View root = inflater.inflate(R.layout.fragment_phone_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneNumberBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.edit_text_tel_number;
      EditText editTextTelNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextTelNumber == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout.
      return new PhoneNumberBinding((LinearLayout) rootView, editTextTelNumber, nextButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
