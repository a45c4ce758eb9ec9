/*
 * Inflates or wraps the splash layout and holds its root FrameLayout with six child views: a
 * loading group, a status text, and a required-update group, message, progress bar and button.
 * inflate delegates to bind, which resolves every id under the root and hands the views to the
 * private constructor. If any id cannot be found, bind instead throws a NullPointerException
 * naming that id. No view is optional, so a layout lacking any one of them cannot be bound at all.
 */
package pro.allplay.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pro.allplay.player.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout loadingGroup;

  @NonNull
  public final Button requiredUpdateBtn;

  @NonNull
  public final LinearLayout requiredUpdateGroup;

  @NonNull
  public final TextView requiredUpdateMessage;

  @NonNull
  public final ProgressBar requiredUpdateProgress;

  @NonNull
  public final TextView statusText;

  private ActivitySplashBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout loadingGroup,
      @NonNull Button requiredUpdateBtn, @NonNull LinearLayout requiredUpdateGroup,
      @NonNull TextView requiredUpdateMessage, @NonNull ProgressBar requiredUpdateProgress,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.loadingGroup = loadingGroup;
    this.requiredUpdateBtn = requiredUpdateBtn;
    this.requiredUpdateGroup = requiredUpdateGroup;
    this.requiredUpdateMessage = requiredUpdateMessage;
    this.requiredUpdateProgress = requiredUpdateProgress;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params come from a container and nothing is attached, so
    // placing getRoot() is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the inflater returns the layout's own root rather than
    // the parent, which bind needs; parent only supplies layout params, and attaching happens by
    // hand afterwards.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the view that was not found.
    int id;
    missingId: {
      // Ids are resolved in field order, loadingGroup first and statusText last; if
      // requiredUpdateProgress and statusText are both missing, only requiredUpdateProgress is
      // reported, because the search stops at the first null.
      id = R.id.loadingGroup;
      LinearLayout loadingGroup = ViewBindings.findChildViewById(rootView, id);
      if (loadingGroup == null) {
        break missingId;
      }

      id = R.id.requiredUpdateBtn;
      Button requiredUpdateBtn = ViewBindings.findChildViewById(rootView, id);
      if (requiredUpdateBtn == null) {
        break missingId;
      }

      id = R.id.requiredUpdateGroup;
      LinearLayout requiredUpdateGroup = ViewBindings.findChildViewById(rootView, id);
      if (requiredUpdateGroup == null) {
        break missingId;
      }

      id = R.id.requiredUpdateMessage;
      TextView requiredUpdateMessage = ViewBindings.findChildViewById(rootView, id);
      if (requiredUpdateMessage == null) {
        break missingId;
      }

      id = R.id.requiredUpdateProgress;
      ProgressBar requiredUpdateProgress = ViewBindings.findChildViewById(rootView, id);
      if (requiredUpdateProgress == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the cast throws ClassCastException if the root
      // is not a FrameLayout.
      return new ActivitySplashBinding((FrameLayout) rootView, loadingGroup, requiredUpdateBtn,
          requiredUpdateGroup, requiredUpdateMessage, requiredUpdateProgress, statusText);
    }
    // Runs only after a break, when id still holds the failing lookup's resource id;
    // getResourceName renders it as package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
