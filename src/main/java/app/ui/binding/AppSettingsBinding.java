/*
 * Holds the views of the fragment_app_settings layout, whose top view is a ScrollView: one banner
 * image, nine ConstraintLayout rows and six TextViews. inflate builds the tree and calls bind,
 * which looks up all sixteen ids in declaration order. The instance is built only when none of
 * them is missing. The rows and texts are plain references, and this class sets no text, listeners
 * or state on them, so callers must do that after bind returns.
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

import elveto.activity.R;
import androidx.viewbinding.ViewBindings;

/**
 * Views of the fragment_app_settings layout.
 */
public final class AppSettingsBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Image found under banner_super_insurance; no image source is set in this class.
   */
  @NonNull
  public final ImageView bannerSuperInsurance;

  /**
   * The nine button fields are ConstraintLayout rows, not Button widgets, so click handling goes
   * on the row. AppVersion, PrivacyPolicy and TermsOfUse have no matching text field in this
   * class.
   */
  @NonNull
  public final ConstraintLayout buttonAppSettingsAppVersion;

  @NonNull
  public final ConstraintLayout buttonAppSettingsDisasterInfo;

  @NonNull
  public final ConstraintLayout buttonAppSettingsLoginLogout;

  @NonNull
  public final ConstraintLayout buttonAppSettingsMyPage;

  @NonNull
  public final ConstraintLayout buttonAppSettingsPhoneNumber;

  @NonNull
  public final ConstraintLayout buttonAppSettingsPrivacyPolicy;

  @NonNull
  public final ConstraintLayout buttonAppSettingsPush;

  @NonNull
  public final ConstraintLayout buttonAppSettingsSecurity;

  @NonNull
  public final ConstraintLayout buttonAppSettingsTermsOfUse;

  /**
   * Six TextViews, each sharing a name suffix with one of the DisasterInfo, LoginLogout, MyPage,
   * PhoneNumber, Push and Security rows. Row and text are separate fields, so changing one does
   * not touch the other.
   */
  @NonNull
  public final TextView textAppSettingsDisasterInfo;

  @NonNull
  public final TextView textAppSettingsLoginLogout;

  @NonNull
  public final TextView textAppSettingsMyPage;

  @NonNull
  public final TextView textAppSettingsPhoneNumber;

  @NonNull
  public final TextView textAppSettingsPush;

  @NonNull
  public final TextView textAppSettingsSecurity;

  /**
   * Private and called only from bind. The argument order must match the order in bind's new call,
   * because many arguments share the ConstraintLayout or TextView type and a swap would still
   * compile.
   */
  private AppSettingsBinding(@NonNull ScrollView rootView,
      @NonNull ImageView bannerSuperInsurance,
      @NonNull ConstraintLayout buttonAppSettingsAppVersion,
      @NonNull ConstraintLayout buttonAppSettingsDisasterInfo,
      @NonNull ConstraintLayout buttonAppSettingsLoginLogout,
      @NonNull ConstraintLayout buttonAppSettingsMyPage,
      @NonNull ConstraintLayout buttonAppSettingsPhoneNumber,
      @NonNull ConstraintLayout buttonAppSettingsPrivacyPolicy,
      @NonNull ConstraintLayout buttonAppSettingsPush,
      @NonNull ConstraintLayout buttonAppSettingsSecurity,
      @NonNull ConstraintLayout buttonAppSettingsTermsOfUse,
      @NonNull TextView textAppSettingsDisasterInfo, @NonNull TextView textAppSettingsLoginLogout,
      @NonNull TextView textAppSettingsMyPage, @NonNull TextView textAppSettingsPhoneNumber,
      @NonNull TextView textAppSettingsPush, @NonNull TextView textAppSettingsSecurity) {
    this.rootView = rootView;
    this.bannerSuperInsurance = bannerSuperInsurance;
    this.buttonAppSettingsAppVersion = buttonAppSettingsAppVersion;
    this.buttonAppSettingsDisasterInfo = buttonAppSettingsDisasterInfo;
    this.buttonAppSettingsLoginLogout = buttonAppSettingsLoginLogout;
    this.buttonAppSettingsMyPage = buttonAppSettingsMyPage;
    this.buttonAppSettingsPhoneNumber = buttonAppSettingsPhoneNumber;
    this.buttonAppSettingsPrivacyPolicy = buttonAppSettingsPrivacyPolicy;
    this.buttonAppSettingsPush = buttonAppSettingsPush;
    this.buttonAppSettingsSecurity = buttonAppSettingsSecurity;
    this.buttonAppSettingsTermsOfUse = buttonAppSettingsTermsOfUse;
    this.textAppSettingsDisasterInfo = textAppSettingsDisasterInfo;
    this.textAppSettingsLoginLogout = textAppSettingsLoginLogout;
    this.textAppSettingsMyPage = textAppSettingsMyPage;
    this.textAppSettingsPhoneNumber = textAppSettingsPhoneNumber;
    this.textAppSettingsPush = textAppSettingsPush;
    this.textAppSettingsSecurity = textAppSettingsSecurity;
  }

  /**
   * Returns the ScrollView that bind received; no copy or lookup is made.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AppSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the ScrollView itself. Passing true would
    // return the parent instead of the layout's own top view.
    View root = inflater.inflate(R.layout.fragment_app_settings, parent, false);
    // parent must be non-null when this is true, as addView is called on it before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the ScrollView top view of this layout. Each found view is cast to its field
   * type, so an id that names a view of another type throws ClassCastException instead of the
   * missing-id error.
   */
  @NonNull
  public static AppSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    // Sixteen lookups run in the order the fields are declared, and id is overwritten before each
    // one. Example: if the banner and all nine rows exist but text_app_settings_login_logout does
    // not, the block exits after twelve lookups with id equal to
    // R.id.text_app_settings_login_logout.
    missingId: {
      id = R.id.banner_super_insurance;
      ImageView bannerSuperInsurance = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bannerSuperInsurance == null) {
        break missingId;
      }

      id = R.id.button_app_settings_app_version;
      ConstraintLayout buttonAppSettingsAppVersion = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonAppSettingsAppVersion == null) {
        break missingId;
      }

      id = R.id.button_app_settings_disaster_info;
      ConstraintLayout buttonAppSettingsDisasterInfo = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonAppSettingsDisasterInfo == null) {
        break missingId;
      }

      id = R.id.button_app_settings_login_logout;
      ConstraintLayout buttonAppSettingsLoginLogout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonAppSettingsLoginLogout == null) {
        break missingId;
      }

      id = R.id.button_app_settings_my_page;
      ConstraintLayout buttonAppSettingsMyPage = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonAppSettingsMyPage == null) {
        break missingId;
      }

      id = R.id.button_app_settings_phone_number;
      ConstraintLayout buttonAppSettingsPhoneNumber = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonAppSettingsPhoneNumber == null) {
        break missingId;
      }

      id = R.id.button_app_settings_privacy_policy;
      ConstraintLayout buttonAppSettingsPrivacyPolicy = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonAppSettingsPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.button_app_settings_push;
      ConstraintLayout buttonAppSettingsPush = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonAppSettingsPush == null) {
        break missingId;
      }

      id = R.id.button_app_settings_security;
      ConstraintLayout buttonAppSettingsSecurity = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonAppSettingsSecurity == null) {
        break missingId;
      }

      id = R.id.button_app_settings_terms_of_use;
      ConstraintLayout buttonAppSettingsTermsOfUse = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonAppSettingsTermsOfUse == null) {
        break missingId;
      }

      id = R.id.text_app_settings_disaster_info;
      TextView textAppSettingsDisasterInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textAppSettingsDisasterInfo == null) {
        break missingId;
      }

      id = R.id.text_app_settings_login_logout;
      TextView textAppSettingsLoginLogout = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textAppSettingsLoginLogout == null) {
        break missingId;
      }

      id = R.id.text_app_settings_my_page;
      TextView textAppSettingsMyPage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textAppSettingsMyPage == null) {
        break missingId;
      }

      id = R.id.text_app_settings_phone_number;
      TextView textAppSettingsPhoneNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textAppSettingsPhoneNumber == null) {
        break missingId;
      }

      id = R.id.text_app_settings_push;
      TextView textAppSettingsPush = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textAppSettingsPush == null) {
        break missingId;
      }

      id = R.id.text_app_settings_security;
      TextView textAppSettingsSecurity = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textAppSettingsSecurity == null) {
        break missingId;
      }

      // Reached only when all sixteen views were found; the ScrollView cast happens here.
      return new AppSettingsBinding((ScrollView) rootView, bannerSuperInsurance,
          buttonAppSettingsAppVersion, buttonAppSettingsDisasterInfo, buttonAppSettingsLoginLogout,
          buttonAppSettingsMyPage, buttonAppSettingsPhoneNumber, buttonAppSettingsPrivacyPolicy,
          buttonAppSettingsPush, buttonAppSettingsSecurity, buttonAppSettingsTermsOfUse,
          textAppSettingsDisasterInfo, textAppSettingsLoginLogout, textAppSettingsMyPage,
          textAppSettingsPhoneNumber, textAppSettingsPush, textAppSettingsSecurity);
    }
    // getResourceName turns the int id into the package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is caught here, so the exception leaves bind, and inflate too when it was the
    // caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
