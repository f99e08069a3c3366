/*
 * Wraps the include_fullscreen_loader layout, whose root LinearLayout also serves as the
 * loadingOverlay field, together with its progress bar and text. It can be inflated on its own or
 * bound to a view another binding has already found, as ActivityTopupBinding.bind does. bind fails
 * fast with the name of the first missing id.
 */
package online.solvolio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import online.solvolio.app.R;

public final class IncludeFullscreenLoaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: the overlay is the layout root itself, so changing its visibility
   * affects the whole loader.
   */
  @NonNull
  public final LinearLayout loadingOverlay;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView loadingText;

  private IncludeFullscreenLoaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout loadingOverlay, @NonNull ProgressBar loadingProgress,
      @NonNull TextView loadingText) {
    this.rootView = rootView;
    this.loadingOverlay = loadingOverlay;
    this.loadingProgress = loadingProgress;
    this.loadingText = loadingText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeFullscreenLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeFullscreenLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout_* attributes resolve against it, while attaching stays
    // under the attachToParent flag.
    View root = inflater.inflate(R.layout.include_fullscreen_loader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeFullscreenLoaderBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root of the wrong type throws ClassCastException
    // rather than the missing-view error.
    LinearLayout loadingOverlay = (LinearLayout) rootView;

    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Only two children are looked up, because the overlay is the root and cannot be missing.
    missingId: {
      id = R.id.loadingProgress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      return new IncludeFullscreenLoaderBinding((LinearLayout) rootView, loadingOverlay,
          loadingProgress, loadingText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
