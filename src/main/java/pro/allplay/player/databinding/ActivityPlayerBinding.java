/*
 * Inflates or wraps the player layout and exposes its root FrameLayout plus five child views (an
 * error panel with a title, a message and a retry button, and a WebView) as final fields. Both
 * inflate overloads funnel into bind. bind looks each view up by id and either builds the binding
 * through the private constructor or throws, naming the first view it could not find. The fields
 * are set once and never reassigned, so a binding stays tied to the view tree it was built from.
 */
package pro.allplay.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pro.allplay.player.R;

public final class ActivityPlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout errorGroup;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final Button retryBtn;

  @NonNull
  public final WebView webView;

  private ActivityPlayerBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout errorGroup,
      @NonNull TextView errorMessage, @NonNull TextView errorTitle, @NonNull Button retryBtn,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.errorGroup = errorGroup;
    this.errorMessage = errorMessage;
    this.errorTitle = errorTitle;
    this.retryBtn = retryBtn;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params come from a container and nothing is attached, so
    // placing getRoot() is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true, so LayoutInflater returns the
    // layout's own root, which bind needs; parent only supplies layout params. If attachToParent
    // is true and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the view that was not found.
    int id;
    missingId: {
      id = R.id.errorGroup;
      // Views are checked in this fixed order, so when several are absent the error names only the
      // first; with errorTitle and webView both missing, the message names errorTitle.
      LinearLayout errorGroup = ViewBindings.findChildViewById(rootView, id);
      if (errorGroup == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.errorTitle;
      TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
        break missingId;
      }

      id = R.id.retryBtn;
      Button retryBtn = ViewBindings.findChildViewById(rootView, id);
      if (retryBtn == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a FrameLayout.
      return new ActivityPlayerBinding((FrameLayout) rootView, errorGroup, errorMessage, errorTitle,
          retryBtn, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
