/*
 * Holds the fragment_common_webview_new layout: a LinearLayout top view and one WebView. bind
 * finds the WebView by id and constructs the instance, or throws a NullPointerException with the
 * id's resource name if it is missing. inflate builds the tree and defers to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import elveto.activity.R;
import androidx.viewbinding.ViewBindings;

/**
 * Views of the fragment_common_webview_new layout.
 */
public final class CommonWebviewNewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView webView;

  private CommonWebviewNewBinding(@NonNull LinearLayout rootView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonWebviewNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the LinearLayout, not the parent, reaches bind, whose
    // cast to LinearLayout needs the layout's top view.
    View root = inflater.inflate(R.layout.fragment_common_webview_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonWebviewNewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      // The id here is lowercase webview, unlike the capitalised WebView id in
      // CommonWebviewBinding, though the field name is the same.
      id = R.id.webview;
      WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new CommonWebviewNewBinding((LinearLayout) rootView, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
