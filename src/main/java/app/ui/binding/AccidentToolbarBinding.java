/*
 * Binds a toolbar layout rooted at a LinearLayout. bind looks up six child views by id in order,
 * casts each to its field type, including the app's TitleCenteredToolbar, and passes them to the
 * private constructor. A missing id makes bind throw a NullPointerException naming it, and getRoot
 * hands back the same root view bind was given.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import elveto.activity.R;
import elveto.activity.ui.customControl.TitleCenteredToolbar;

public final class AccidentToolbarBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView registrationTitleText;

  /**
   * Cast to TitleCenteredToolbar from elveto.activity.ui.customControl; a view of any other class
   * under the toolbar id makes this cast fail with ClassCastException.
   */
  @NonNull
  public final TitleCenteredToolbar toolbar;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final RelativeLayout rightLayout;

  private AccidentToolbarBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton,
      @NonNull TextView cancelText, @NonNull TextView registrationTitleText,
      @NonNull TitleCenteredToolbar toolbar, @NonNull ImageView rightImage,
      @NonNull RelativeLayout rightLayout) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.cancelText = cancelText;
    this.registrationTitleText = registrationTitleText;
    this.toolbar = toolbar;
    this.rightImage = rightImage;
    this.rightLayout = rightLayout;
  }

  /**
   * Unlike the card bindings, the root here must be a LinearLayout; it is cast at the return,
   * after all six lookups have found their views.
   */
  @NonNull
  public static AccidentToolbarBinding bind(@NonNull View rootView) {
    int id;
    // Any break skips the return and reaches the throw with id set to the failed lookup, so
    // button_toolbar_cancel, tried first, is reported before any later missing id.
    missingId: {
      id = R.id.button_toolbar_cancel;
      Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.textView_toolbar_accident_cancel;
      TextView cancelText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.textView_toolbar_Registration;
      TextView registrationTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (registrationTitleText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      TitleCenteredToolbar toolbar = (TitleCenteredToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_right_image_view;
      ImageView rightImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = R.id.toolbar_right_layout;
      RelativeLayout rightLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }

      return new AccidentToolbarBinding((LinearLayout) rootView, cancelButton, cancelText,
          registrationTitleText, toolbar, rightImage, rightLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns the root that bind cast to LinearLayout, the view under which all six bound children
   * were found.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
