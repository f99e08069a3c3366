/*
 * Gives the activity_login layout's eighteen required views as typed final fields under a
 * FrameLayout root. The inflate methods produce the tree and always end in bind, which can also
 * wrap an existing tree. bind resolves the views one at a time in alphabetical ID order, builds
 * the binding for the included loader when it reaches that ID, and stops with an exception at the
 * first absent view. The fields are set once in the private constructor, so a caller holding an
 * instance can use every one without null checks.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import online.solvolio.app.R;

/**
 * Instances exist only through bind, so every field was found under the same root.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * This root is returned by getRoot and is checked to be a FrameLayout only at the end of bind.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The input field and its surrounding layout are looked up separately, so both IDs must be
   * present in the layout even where one sits inside the other.
   */
  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailLayout;

  /**
   * Any view of FrameLayout or a subclass with this ID satisfies the lookup.
   */
  @NonNull
  public final FrameLayout errorBox;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView forgotPasswordText;

  /**
   * This field holds the binding built from the included loader view, not that view.
   */
  @NonNull
  public final IncludeFullscreenLoaderBinding fullscreenLoader;

  @NonNull
  public final TextInputEditText passwordConfirmInput;

  @NonNull
  public final TextInputLayout passwordConfirmLayout;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final TextInputEditText referralInput;

  @NonNull
  public final TextView referralInviteBanner;

  @NonNull
  public final TextInputLayout referralLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView switchModeText;

  @NonNull
  public final MaterialButton tabLogin;

  @NonNull
  public final MaterialButton tabRegister;

  /**
   * Arguments are stored without checks, because bind passes only views it has found.
   */
  private ActivityLoginBinding(@NonNull FrameLayout rootView, @NonNull TextInputEditText emailInput,
      @NonNull TextInputLayout emailLayout, @NonNull FrameLayout errorBox,
      @NonNull TextView errorText, @NonNull TextView forgotPasswordText,
      @NonNull IncludeFullscreenLoaderBinding fullscreenLoader,
      @NonNull TextInputEditText passwordConfirmInput,
      @NonNull TextInputLayout passwordConfirmLayout, @NonNull TextInputEditText passwordInput,
      @NonNull TextInputLayout passwordLayout, @NonNull MaterialButton primaryButton,
      @NonNull TextInputEditText referralInput, @NonNull TextView referralInviteBanner,
      @NonNull TextInputLayout referralLayout, @NonNull TextView subtitleText,
      @NonNull TextView switchModeText, @NonNull MaterialButton tabLogin,
      @NonNull MaterialButton tabRegister) {
    this.rootView = rootView;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.errorBox = errorBox;
    this.errorText = errorText;
    this.forgotPasswordText = forgotPasswordText;
    this.fullscreenLoader = fullscreenLoader;
    this.passwordConfirmInput = passwordConfirmInput;
    this.passwordConfirmLayout = passwordConfirmLayout;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.primaryButton = primaryButton;
    this.referralInput = referralInput;
    this.referralInviteBanner = referralInviteBanner;
    this.referralLayout = referralLayout;
    this.subtitleText = subtitleText;
    this.switchModeText = switchModeText;
    this.tabLogin = tabLogin;
    this.tabRegister = tabRegister;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no parent-specific layout parameters and stays detached.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout parameters, and attaching is done below
    // by addView. That call needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so on a break it still holds the ID that could not be
    // resolved.
    int id;
    // Every break lands after this block and reaches the exception. The return inside runs only
    // when all eighteen lookups succeed.
    missingId: {
      id = R.id.emailInput;
      // findChildViewById searches below the root. A view with this ID but of another class throws
      // ClassCastException at this assignment instead of yielding null.
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.errorBox;
      FrameLayout errorBox = ViewBindings.findChildViewById(rootView, id);
      if (errorBox == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.forgotPasswordText;
      TextView forgotPasswordText = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordText == null) {
        break missingId;
      }

      id = R.id.fullscreenLoader;
      View fullscreenLoader = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLoader == null) {
        break missingId;
      }
      // The loader's own bind runs only once the five lookups before it have succeeded.
      IncludeFullscreenLoaderBinding binding_fullscreenLoader = IncludeFullscreenLoaderBinding.bind(fullscreenLoader);

      id = R.id.passwordConfirmInput;
      TextInputEditText passwordConfirmInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordConfirmInput == null) {
        break missingId;
      }

      id = R.id.passwordConfirmLayout;
      TextInputLayout passwordConfirmLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordConfirmLayout == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.primaryButton;
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.referralInput;
      TextInputEditText referralInput = ViewBindings.findChildViewById(rootView, id);
      if (referralInput == null) {
        break missingId;
      }

      id = R.id.referralInviteBanner;
      TextView referralInviteBanner = ViewBindings.findChildViewById(rootView, id);
      if (referralInviteBanner == null) {
        break missingId;
      }

      id = R.id.referralLayout;
      TextInputLayout referralLayout = ViewBindings.findChildViewById(rootView, id);
      if (referralLayout == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.switchModeText;
      TextView switchModeText = ViewBindings.findChildViewById(rootView, id);
      if (switchModeText == null) {
        break missingId;
      }

      id = R.id.tabLogin;
      MaterialButton tabLogin = ViewBindings.findChildViewById(rootView, id);
      if (tabLogin == null) {
        break missingId;
      }

      id = R.id.tabRegister;
      MaterialButton tabRegister = ViewBindings.findChildViewById(rootView, id);
      if (tabRegister == null) {
        break missingId;
      }

      // The FrameLayout cast comes after all lookups, so a root of another class that contains
      // every view fails here with ClassCastException.
      return new ActivityLoginBinding((FrameLayout) rootView, emailInput, emailLayout, errorBox,
          errorText, forgotPasswordText, binding_fullscreenLoader, passwordConfirmInput,
          passwordConfirmLayout, passwordInput, passwordLayout, primaryButton, referralInput,
          referralInviteBanner, referralLayout, subtitleText, switchModeText, tabLogin, tabRegister);
    }
    // getResourceName gives the name as package:id/entry. If errorText and tabLogin are both
    // absent, only errorText is reported, because the lookups stop there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
