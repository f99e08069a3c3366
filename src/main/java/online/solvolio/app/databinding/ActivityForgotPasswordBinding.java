/*
 * Collects the six views of the activity_forgot_password layout into final fields behind a
 * FrameLayout root. The inflate methods create the tree and pass it to bind, and bind can also
 * take an existing tree. bind finds each view by ID in alphabetical order, wraps the included
 * loader in its own binding, and throws, naming the first ID it cannot resolve.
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

/**
 * The private constructor means bind is the only source of instances, so no field is ever null.
 */
public final class ActivityForgotPasswordBinding implements ViewBinding {
  /**
   * This root is returned by getRoot and is cast to FrameLayout only when bind builds the
   * instance.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailLayout;

  /**
   * This field holds the binding created from the included loader view found by bind.
   */
  @NonNull
  public final IncludeFullscreenLoaderBinding fullscreenLoader;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialButton submitButton;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityForgotPasswordBinding(@NonNull FrameLayout rootView,
      @NonNull TextInputEditText emailInput, @NonNull TextInputLayout emailLayout,
      @NonNull IncludeFullscreenLoaderBinding fullscreenLoader, @NonNull TextView statusText,
      @NonNull MaterialButton submitButton, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.fullscreenLoader = fullscreenLoader;
    this.statusText = statusText;
    this.submitButton = submitButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so attaching happens only through addView
    // below. That requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForgotPasswordBinding bind(@NonNull View rootView) {
    // id is updated before every lookup, so when a lookup breaks out, it still holds the failed
    // view's ID.
    int id;
    // A break skips the return and falls through to the exception, so a result is built only when
    // all six views were found.
    missingId: {
      id = R.id.emailInput;
      // A view with this ID but of a different class throws ClassCastException here, not a null
      // result.
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.fullscreenLoader;
      View fullscreenLoader = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLoader == null) {
        break missingId;
      }
      // The loader's own bind runs here, after the emailInput and emailLayout lookups have
      // succeeded.
      IncludeFullscreenLoaderBinding binding_fullscreenLoader = IncludeFullscreenLoaderBinding.bind(fullscreenLoader);

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.submitButton;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The FrameLayout cast happens only here, so a root of another class fails after every
      // lookup has passed.
      return new ActivityForgotPasswordBinding((FrameLayout) rootView, emailInput, emailLayout,
          binding_fullscreenLoader, statusText, submitButton, toolbar);
    }
    // If statusText and toolbar are both absent, the message names statusText, because checking
    // stops at the first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
