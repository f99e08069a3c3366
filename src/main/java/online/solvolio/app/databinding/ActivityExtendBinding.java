/*
 * Exposes the views of the activity_extend layout as typed final fields, filled once by bind from
 * a FrameLayout root. Both inflate methods inflate the layout without attaching it, add it to the
 * parent only when asked, and then call bind. bind checks the ten required views in alphabetical
 * ID order, builds the binding for the included loader along the way, and throws for the first
 * view it cannot find.
 */
package online.solvolio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import online.solvolio.app.R;

/**
 * Instances come only from bind, so each field holds a view that was found under the same root.
 */
public final class ActivityExtendBinding implements ViewBinding {
  /**
   * This is the root returned by getRoot; bind casts it to FrameLayout only when it builds the
   * instance.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView balanceText;

  @NonNull
  public final MaterialButton confirmButton;

  @NonNull
  public final LinearLayout contentRoot;

  @NonNull
  public final TextView countryText;

  @NonNull
  public final TextView emptyPlans;

  /**
   * This field holds the binding built from the included loader view, not the view itself.
   */
  @NonNull
  public final IncludeFullscreenLoaderBinding fullscreenLoader;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView metaText;

  @NonNull
  public final RadioGroup plansGroup;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Arguments are stored unchecked, because bind has already found each one.
   */
  private ActivityExtendBinding(@NonNull FrameLayout rootView, @NonNull TextView balanceText,
      @NonNull MaterialButton confirmButton, @NonNull LinearLayout contentRoot,
      @NonNull TextView countryText, @NonNull TextView emptyPlans,
      @NonNull IncludeFullscreenLoaderBinding fullscreenLoader, @NonNull TextView messageText,
      @NonNull TextView metaText, @NonNull RadioGroup plansGroup, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.balanceText = balanceText;
    this.confirmButton = confirmButton;
    this.contentRoot = contentRoot;
    this.countryText = countryText;
    this.emptyPlans = emptyPlans;
    this.fullscreenLoader = fullscreenLoader;
    this.messageText = messageText;
    this.metaText = metaText;
    this.plansGroup = plansGroup;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExtendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExtendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; the parent only shapes the layout parameters.
    // When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_extend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExtendBinding bind(@NonNull View rootView) {
    // id always holds the ID of the lookup in progress, so after a break it names the view that
    // was absent.
    int id;
    // A break out of this block jumps past the return to the exception; completing the block means
    // all ten views exist.
    missingId: {
      id = R.id.balanceText;
      // A view with this ID but of another class throws ClassCastException here instead of giving
      // null.
      TextView balanceText = ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      MaterialButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.contentRoot;
      LinearLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.countryText;
      TextView countryText = ViewBindings.findChildViewById(rootView, id);
      if (countryText == null) {
        break missingId;
      }

      id = R.id.emptyPlans;
      TextView emptyPlans = ViewBindings.findChildViewById(rootView, id);
      if (emptyPlans == null) {
        break missingId;
      }

      id = R.id.fullscreenLoader;
      View fullscreenLoader = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLoader == null) {
        break missingId;
      }
      // The loader's bind runs only after the views before it in the order were found.
      IncludeFullscreenLoaderBinding binding_fullscreenLoader = IncludeFullscreenLoaderBinding.bind(fullscreenLoader);

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.metaText;
      TextView metaText = ViewBindings.findChildViewById(rootView, id);
      if (metaText == null) {
        break missingId;
      }

      id = R.id.plansGroup;
      RadioGroup plansGroup = ViewBindings.findChildViewById(rootView, id);
      if (plansGroup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The FrameLayout cast comes last, so a root of another class with all views present fails
      // here with ClassCastException.
      return new ActivityExtendBinding((FrameLayout) rootView, balanceText, confirmButton,
          contentRoot, countryText, emptyPlans, binding_fullscreenLoader, messageText, metaText,
          plansGroup, toolbar);
    }
    // If emptyPlans and toolbar are both absent, the message names emptyPlans, the first absent
    // view in the order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
