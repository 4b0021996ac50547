/*
 * Binds the fragment_not_login layout, rooted in a ScrollView, into typed fields: the accident,
 * app-settings, login and signup buttons, a settings title and a banner image. inflate builds the
 * tree from the layout resource and passes the root to bind. bind resolves the six children in
 * declared order and either returns a complete holder or throws naming the first missing ID.
 * Unlike ActivityBaseNewBinding there is no single-argument inflate, so callers always state the
 * parent and whether to attach.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import elveto.activity.R;

public final class FragmentNotLoginBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * These buttons are ConstraintLayout containers rather than Button widgets, so click listeners
   * attach to the layouts.
   */
  @NonNull
  public final ConstraintLayout accidentButton;

  @NonNull
  public final ConstraintLayout appSettingsButton;

  @NonNull
  public final TextView appSettingsButtonTitle;

  @NonNull
  public final ImageView bannerSuperInsurance;

  @NonNull
  public final ConstraintLayout loginButton;

  @NonNull
  public final ConstraintLayout signupButton;

  private FragmentNotLoginBinding(@NonNull ScrollView rootView,
      @NonNull ConstraintLayout accidentButton, @NonNull ConstraintLayout appSettingsButton,
      @NonNull TextView appSettingsButtonTitle, @NonNull ImageView bannerSuperInsurance,
      @NonNull ConstraintLayout loginButton, @NonNull ConstraintLayout signupButton) {
    this.rootView = rootView;
    this.accidentButton = accidentButton;
    this.appSettingsButton = appSettingsButton;
    this.appSettingsButtonTitle = appSettingsButtonTitle;
    this.bannerSuperInsurance = bannerSuperInsurance;
    this.loginButton = loginButton;
    this.signupButton = signupButton;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the returned view is the ScrollView root that bind casts, while
    // a given parent still supplies layout parameters. Attaching happens only through addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_not_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    // Example: with accident_button and app_settings_button present but app_settings_button_title
    // absent, the throw reports that title ID, and the banner, login and signup lookups never run.
    missingId: {
      id = R.id.accident_button;
      ConstraintLayout accidentButton = ViewBindings.findChildViewById(rootView, id);
      if (accidentButton == null) {
        break missingId;
      }

      id = R.id.app_settings_button;
      ConstraintLayout appSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (appSettingsButton == null) {
        break missingId;
      }

      id = R.id.app_settings_button_title;
      TextView appSettingsButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (appSettingsButtonTitle == null) {
        break missingId;
      }

      id = R.id.banner_super_insurance;
      ImageView bannerSuperInsurance = ViewBindings.findChildViewById(rootView, id);
      if (bannerSuperInsurance == null) {
        break missingId;
      }

      id = R.id.login_button;
      ConstraintLayout loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.signup_button;
      ConstraintLayout signupButton = ViewBindings.findChildViewById(rootView, id);
      if (signupButton == null) {
        break missingId;
      }

      return new FragmentNotLoginBinding((ScrollView) rootView, accidentButton, appSettingsButton,
          appSettingsButtonTitle, bannerSuperInsurance, loginButton, signupButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
