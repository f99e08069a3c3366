/*
 * Wraps the subscribe layout in one object whose typed final fields point at its views, so callers
 * need no findViewById calls. The inflate overloads build the view tree and pass it to bind, and
 * bind can also be called on a tree that already exists. bind looks up all thirteen required views
 * by ID, builds the binding only when every one is found, and otherwise throws.
 */
package online.solvolio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import online.solvolio.app.R;

public final class ActivitySubscribeBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot. bind casts the view it receives to LinearLayout, so
   * the layout's root must be that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView balanceText;

  @NonNull
  public final MaterialButton confirmButton;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final RadioGroup countriesGroup;

  @NonNull
  public final TextView emptyCountries;

  @NonNull
  public final TextView emptyPlans;

  /**
   * This is a nested binding rather than a View: bind wraps the root of the included loader in its
   * own binding, so the loader's inner views are reached through this one field.
   */
  @NonNull
  public final IncludeFullscreenLoaderBinding fullscreenLoader;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView ownedHint;

  @NonNull
  public final RadioGroup plansGroup;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialButton topupButton;

  /**
   * The constructor is private, so instances come only from bind. bind calls it only after every
   * lookup has returned a view, so no field is null.
   */
  private ActivitySubscribeBinding(@NonNull LinearLayout rootView, @NonNull TextView balanceText,
      @NonNull MaterialButton confirmButton, @NonNull ScrollView contentScroll,
      @NonNull RadioGroup countriesGroup, @NonNull TextView emptyCountries,
      @NonNull TextView emptyPlans, @NonNull IncludeFullscreenLoaderBinding fullscreenLoader,
      @NonNull TextView messageText, @NonNull TextView ownedHint, @NonNull RadioGroup plansGroup,
      @NonNull TextView summaryText, @NonNull MaterialToolbar toolbar,
      @NonNull MaterialButton topupButton) {
    this.rootView = rootView;
    this.balanceText = balanceText;
    this.confirmButton = confirmButton;
    this.contentScroll = contentScroll;
    this.countriesGroup = countriesGroup;
    this.emptyCountries = emptyCountries;
    this.emptyPlans = emptyPlans;
    this.fullscreenLoader = fullscreenLoader;
    this.messageText = messageText;
    this.ownedHint = ownedHint;
    this.plansGroup = plansGroup;
    this.summaryText = summaryText;
    this.toolbar = toolbar;
    this.topupButton = topupButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. When a parent is given, it only supplies layout
    // params for the root, and the attach happens by hand below.
    View root = inflater.inflate(R.layout.activity_subscribe, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so a true attachToParent needs a non-null parent or this
      // throws NullPointerException.
      parent.addView(root);
    }
    // bind searches under the inflated root, so attaching it first does not change which views are
    // found.
    return bind(root);
  }

  @NonNull
  public static ActivitySubscribeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: any failed lookup breaks out to the throw after it, so reaching the return
    // inside means all thirteen views were found.
    missingId: {
      // id is set before each lookup so that on a break it still holds the ID that failed. Setting
      // it after the lookup would report the previous view instead.
      id = R.id.balanceText;
      TextView balanceText = ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      MaterialButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      ScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.countriesGroup;
      RadioGroup countriesGroup = ViewBindings.findChildViewById(rootView, id);
      if (countriesGroup == null) {
        break missingId;
      }

      id = R.id.emptyCountries;
      TextView emptyCountries = ViewBindings.findChildViewById(rootView, id);
      if (emptyCountries == null) {
        break missingId;
      }

      id = R.id.emptyPlans;
      TextView emptyPlans = ViewBindings.findChildViewById(rootView, id);
      if (emptyPlans == null) {
        break missingId;
      }

      id = R.id.fullscreenLoader;
      // Fetched as a plain View because the included layout has its own binding class, which is
      // built from that view on the next line.
      View fullscreenLoader = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLoader == null) {
        break missingId;
      }
      IncludeFullscreenLoaderBinding binding_fullscreenLoader = IncludeFullscreenLoaderBinding.bind(fullscreenLoader);

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.ownedHint;
      TextView ownedHint = ViewBindings.findChildViewById(rootView, id);
      if (ownedHint == null) {
        break missingId;
      }

      id = R.id.plansGroup;
      RadioGroup plansGroup = ViewBindings.findChildViewById(rootView, id);
      if (plansGroup == null) {
        break missingId;
      }

      id = R.id.summaryText;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topupButton;
      MaterialButton topupButton = ViewBindings.findChildViewById(rootView, id);
      if (topupButton == null) {
        break missingId;
      }

      // This cast throws ClassCastException when the given root is not a LinearLayout, even if
      // every child view was found.
      return new ActivitySubscribeBinding((LinearLayout) rootView, balanceText, confirmButton,
          contentScroll, countriesGroup, emptyCountries, emptyPlans, binding_fullscreenLoader,
          messageText, ownedHint, plansGroup, summaryText, toolbar, topupButton);
    }
    // Reached only through a break. getResourceName turns the int into a readable name, so a
    // missing toolbar gives a message ending in the form package:id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
