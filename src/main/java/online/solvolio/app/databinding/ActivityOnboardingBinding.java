/*
 * Binds the activity_onboarding layout into one object whose public final fields point at its
 * eleven child views, plus a private FrameLayout root. Callers either go through one of the two
 * inflate overloads or pass an existing tree to bind. Both paths run the same lookups in
 * field-name order and fail on the first required view that is absent. The three indicators are
 * typed only as View, so only base View members are available on them without a cast. The object
 * is complete once constructed and holds no state beyond these references.
 */
package online.solvolio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import online.solvolio.app.R;

public final class ActivityOnboardingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contentCard;

  /**
   * Plain View type, so the lookup in bind accepts any view class under this ID.
   */
  @NonNull
  public final View indicatorOne;

  @NonNull
  public final View indicatorThree;

  @NonNull
  public final View indicatorTwo;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final MaterialButton nextButton;

  @NonNull
  public final TextView pageDescription;

  @NonNull
  public final LinearLayout pageIndicators;

  @NonNull
  public final TextView pageKicker;

  @NonNull
  public final TextView pageTitle;

  @NonNull
  public final MaterialButton skipButton;

  private ActivityOnboardingBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout contentCard, @NonNull View indicatorOne, @NonNull View indicatorThree,
      @NonNull View indicatorTwo, @NonNull ImageView logoImage, @NonNull MaterialButton nextButton,
      @NonNull TextView pageDescription, @NonNull LinearLayout pageIndicators,
      @NonNull TextView pageKicker, @NonNull TextView pageTitle,
      @NonNull MaterialButton skipButton) {
    this.rootView = rootView;
    this.contentCard = contentCard;
    this.indicatorOne = indicatorOne;
    this.indicatorThree = indicatorThree;
    this.indicatorTwo = indicatorTwo;
    this.logoImage = logoImage;
    this.nextButton = nextButton;
    this.pageDescription = pageDescription;
    this.pageIndicators = pageIndicators;
    this.pageKicker = pageKicker;
    this.pageTitle = pageTitle;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates without a parent, so the root's layout params are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here even when attaching, because inflating with attach true returns the
    // parent, not the layout root that bind needs.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      // Attaching happens only after inflation; a true flag with a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // Reassigned before every lookup so the failure path below can report which ID was missing.
    int id;
    // Labeled block: break jumps past the return straight to the exception, so no partly filled
    // binding is ever built.
    missingId: {
      id = R.id.contentCard;
      LinearLayout contentCard = ViewBindings.findChildViewById(rootView, id);
      if (contentCard == null) {
        break missingId;
      }

      id = R.id.indicatorOne;
      View indicatorOne = ViewBindings.findChildViewById(rootView, id);
      if (indicatorOne == null) {
        break missingId;
      }

      // Lookups run in alphabetical field order, so indicatorThree is checked before indicatorTwo;
      // if both are absent, the error names indicatorThree.
      id = R.id.indicatorThree;
      View indicatorThree = ViewBindings.findChildViewById(rootView, id);
      if (indicatorThree == null) {
        break missingId;
      }

      id = R.id.indicatorTwo;
      View indicatorTwo = ViewBindings.findChildViewById(rootView, id);
      if (indicatorTwo == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.nextButton;
      MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.pageDescription;
      TextView pageDescription = ViewBindings.findChildViewById(rootView, id);
      if (pageDescription == null) {
        break missingId;
      }

      id = R.id.pageIndicators;
      LinearLayout pageIndicators = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicators == null) {
        break missingId;
      }

      id = R.id.pageKicker;
      TextView pageKicker = ViewBindings.findChildViewById(rootView, id);
      if (pageKicker == null) {
        break missingId;
      }

      id = R.id.pageTitle;
      TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      id = R.id.skipButton;
      MaterialButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the passed root is not a FrameLayout.
      return new ActivityOnboardingBinding((FrameLayout) rootView, contentCard, indicatorOne,
          indicatorThree, indicatorTwo, logoImage, nextButton, pageDescription, pageIndicators,
          pageKicker, pageTitle, skipButton);
    }
    // Resolves the ID to its resource name for the message; getResourceName itself throws
    // Resources.NotFoundException if the ID has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
