/*
 * Collects typed references to the activity_referral views: three buttons, a text input and its
 * layout, a section container, five text views, the toolbar and the included loader. inflate
 * builds the view tree and hands its root to bind. bind resolves the thirteen child IDs one at a
 * time and throws on the first that is missing, naming it by resource name. The included loader
 * gets its own nested binding, so its children are reached through fullscreenLoader rather than
 * through this class. Every reference is final and non-null once the constructor returns.
 */
package online.solvolio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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

public final class ActivityReferralBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton applyReferralButton;

  @NonNull
  public final LinearLayout applyReferralSection;

  @NonNull
  public final MaterialButton copyReferralButton;

  /**
   * Nested binding for the included loader layout, built by IncludeFullscreenLoaderBinding.bind on
   * the include's root view.
   */
  @NonNull
  public final IncludeFullscreenLoaderBinding fullscreenLoader;

  /**
   * The editable field and its TextInputLayout are separate views with separate IDs, so each is
   * looked up and stored on its own.
   */
  @NonNull
  public final TextInputEditText referralCodeInput;

  @NonNull
  public final TextView referralCodeText;

  @NonNull
  public final TextInputLayout referralInputLayout;

  @NonNull
  public final TextView referralLinkText;

  @NonNull
  public final TextView referralNextTierText;

  @NonNull
  public final TextView referralStatsText;

  @NonNull
  public final MaterialButton shareReferralButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityReferralBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton applyReferralButton,
      @NonNull LinearLayout applyReferralSection, @NonNull MaterialButton copyReferralButton,
      @NonNull IncludeFullscreenLoaderBinding fullscreenLoader,
      @NonNull TextInputEditText referralCodeInput, @NonNull TextView referralCodeText,
      @NonNull TextInputLayout referralInputLayout, @NonNull TextView referralLinkText,
      @NonNull TextView referralNextTierText, @NonNull TextView referralStatsText,
      @NonNull MaterialButton shareReferralButton, @NonNull TextView statusText,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.applyReferralButton = applyReferralButton;
    this.applyReferralSection = applyReferralSection;
    this.copyReferralButton = copyReferralButton;
    this.fullscreenLoader = fullscreenLoader;
    this.referralCodeInput = referralCodeInput;
    this.referralCodeText = referralCodeText;
    this.referralInputLayout = referralInputLayout;
    this.referralLinkText = referralLinkText;
    this.referralNextTierText = referralNextTierText;
    this.referralStatsText = referralStatsText;
    this.shareReferralButton = shareReferralButton;
    this.statusText = statusText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReferralBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to derive layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReferralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach: with attach true it would return the parent, and bind
    // would then search from the wrong root.
    View root = inflater.inflate(R.layout.activity_referral, parent, false);
    if (attachToParent) {
      // Passing true with a null parent fails here with NullPointerException, after inflation has
      // already happened.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReferralBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up; after a break, it names the missing view.
    int id;
    // Break target for every failed lookup; control leaves the block only by the return or by
    // falling through to the exception.
    missingId: {
      id = R.id.applyReferralButton;
      MaterialButton applyReferralButton = ViewBindings.findChildViewById(rootView, id);
      if (applyReferralButton == null) {
        break missingId;
      }

      id = R.id.applyReferralSection;
      LinearLayout applyReferralSection = ViewBindings.findChildViewById(rootView, id);
      if (applyReferralSection == null) {
        break missingId;
      }

      id = R.id.copyReferralButton;
      MaterialButton copyReferralButton = ViewBindings.findChildViewById(rootView, id);
      if (copyReferralButton == null) {
        break missingId;
      }

      id = R.id.fullscreenLoader;
      // Looked up as a plain View; the include's own children are checked by the nested bind call
      // that follows, which may throw for them.
      View fullscreenLoader = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLoader == null) {
        break missingId;
      }
      IncludeFullscreenLoaderBinding binding_fullscreenLoader = IncludeFullscreenLoaderBinding.bind(fullscreenLoader);

      id = R.id.referralCodeInput;
      // Lookups run in alphabetical field order, so this input is resolved before
      // referralInputLayout; if both are missing, the error names referralCodeInput.
      TextInputEditText referralCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (referralCodeInput == null) {
        break missingId;
      }

      id = R.id.referralCodeText;
      TextView referralCodeText = ViewBindings.findChildViewById(rootView, id);
      if (referralCodeText == null) {
        break missingId;
      }

      id = R.id.referralInputLayout;
      TextInputLayout referralInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (referralInputLayout == null) {
        break missingId;
      }

      id = R.id.referralLinkText;
      TextView referralLinkText = ViewBindings.findChildViewById(rootView, id);
      if (referralLinkText == null) {
        break missingId;
      }

      id = R.id.referralNextTierText;
      TextView referralNextTierText = ViewBindings.findChildViewById(rootView, id);
      if (referralNextTierText == null) {
        break missingId;
      }

      id = R.id.referralStatsText;
      TextView referralStatsText = ViewBindings.findChildViewById(rootView, id);
      if (referralStatsText == null) {
        break missingId;
      }

      id = R.id.shareReferralButton;
      MaterialButton shareReferralButton = ViewBindings.findChildViewById(rootView, id);
      if (shareReferralButton == null) {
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

      // Casting fails with ClassCastException when rootView is not a FrameLayout.
      return new ActivityReferralBinding((FrameLayout) rootView, applyReferralButton,
          applyReferralSection, copyReferralButton, binding_fullscreenLoader, referralCodeInput,
          referralCodeText, referralInputLayout, referralLinkText, referralNextTierText,
          referralStatsText, shareReferralButton, statusText, toolbar);
    }
    // The ID of the first missing view is turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
