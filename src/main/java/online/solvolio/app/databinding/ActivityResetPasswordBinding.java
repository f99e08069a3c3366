/*
 * Wraps the activity_reset_password view tree: two text inputs, each with its TextInputLayout, a
 * button, a status text view, the toolbar and the included fullscreen loader. inflate creates the
 * tree and passes its root to bind. bind resolves each of the eight child IDs in order and throws
 * NullPointerException naming the first missing one. The loader include is bound through its own
 * IncludeFullscreenLoaderBinding. All fields are final and set together by the private
 * constructor, which only bind calls.
 */
package online.solvolio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import online.solvolio.app.R;

public final class ActivityResetPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Stored separately from confirmPasswordLayout; each has its own ID and its own lookup in bind.
   */
  @NonNull
  public final TextInputEditText confirmPasswordInput;

  @NonNull
  public final TextInputLayout confirmPasswordLayout;

  @NonNull
  public final IncludeFullscreenLoaderBinding fullscreenLoader;

  @NonNull
  public final TextInputEditText newPasswordInput;

  @NonNull
  public final TextInputLayout newPasswordLayout;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityResetPasswordBinding(@NonNull FrameLayout rootView,
      @NonNull TextInputEditText confirmPasswordInput,
      @NonNull TextInputLayout confirmPasswordLayout,
      @NonNull IncludeFullscreenLoaderBinding fullscreenLoader,
      @NonNull TextInputEditText newPasswordInput, @NonNull TextInputLayout newPasswordLayout,
      @NonNull MaterialButton saveButton, @NonNull TextView statusText,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.confirmPasswordInput = confirmPasswordInput;
    this.confirmPasswordLayout = confirmPasswordLayout;
    this.fullscreenLoader = fullscreenLoader;
    this.newPasswordInput = newPasswordInput;
    this.newPasswordLayout = newPasswordLayout;
    this.saveButton = saveButton;
    this.statusText = statusText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so the returned view is the layout root; attaching is applied
    // afterwards when requested.
    View root = inflater.inflate(R.layout.activity_reset_password, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResetPasswordBinding bind(@NonNull View rootView) {
    // Holds the most recent ID tried, which is the missing one when the block is left by break.
    int id;
    missingId: {
      id = R.id.confirmPasswordInput;
      TextInputEditText confirmPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInput == null) {
        break missingId;
      }

      id = R.id.confirmPasswordLayout;
      TextInputLayout confirmPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordLayout == null) {
        break missingId;
      }

      id = R.id.fullscreenLoader;
      // The include root is found as a View and then bound by IncludeFullscreenLoaderBinding.bind,
      // which can throw for its own missing children.
      View fullscreenLoader = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLoader == null) {
        break missingId;
      }
      IncludeFullscreenLoaderBinding binding_fullscreenLoader = IncludeFullscreenLoaderBinding.bind(fullscreenLoader);

      // Lookups follow field-name order, so the confirmPassword views are resolved before the
      // newPassword views; if both groups are absent, the error names confirmPasswordInput.
      id = R.id.newPasswordInput;
      TextInputEditText newPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordInput == null) {
        break missingId;
      }

      id = R.id.newPasswordLayout;
      TextInputLayout newPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordLayout == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException here if rootView is not a FrameLayout.
      return new ActivityResetPasswordBinding((FrameLayout) rootView, confirmPasswordInput,
          confirmPasswordLayout, binding_fullscreenLoader, newPasswordInput, newPasswordLayout,
          saveButton, statusText, toolbar);
    }
    // Turns the failing ID into its resource name so the exception names the view instead of a raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
