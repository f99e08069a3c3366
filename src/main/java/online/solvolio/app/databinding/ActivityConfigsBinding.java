/*
 * Holds typed references to the views of the activity_configs layout, so callers reach them
 * without repeated lookups. Both inflate methods inflate the layout, attach it only when asked,
 * and then call bind. bind can also be called on a view tree that already exists. bind looks up
 * each required view by ID in alphabetical ID order and either builds the instance or throws for
 * the first view it cannot find. Every field is final and is set once in the private constructor.
 */
package online.solvolio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;

import online.solvolio.app.R;

/**
 * Instances come only from bind, so every field refers to a view found under the same root.
 */
public final class ActivityConfigsBinding implements ViewBinding {
  /**
   * This is the same object as drawerLayout, because bind uses the root itself for both fields.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final RecyclerView configsList;

  @NonNull
  public final TextView connectionBanner;

  @NonNull
  public final CoordinatorLayout contentRoot;

  /**
   * This view is not looked up by ID; bind stores the root view here after casting it.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView emptyText;

  /**
   * This field holds a binding for the included loader, not a plain view; bind creates it from the
   * view found under the fullscreenLoader ID.
   */
  @NonNull
  public final IncludeFullscreenLoaderBinding fullscreenLoader;

  @NonNull
  public final TextView navVersion;

  @NonNull
  public final LinearLayout navigationDrawer;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final MaterialButton refreshButton;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final MaterialButton subscribeButton;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Arguments are stored without checks, because bind has already confirmed that each one exists.
   */
  private ActivityConfigsBinding(@NonNull DrawerLayout rootView,
      @NonNull RecyclerView configsList, @NonNull TextView connectionBanner,
      @NonNull CoordinatorLayout contentRoot, @NonNull DrawerLayout drawerLayout,
      @NonNull LinearLayout emptyState, @NonNull TextView emptyText,
      @NonNull IncludeFullscreenLoaderBinding fullscreenLoader, @NonNull TextView navVersion,
      @NonNull LinearLayout navigationDrawer, @NonNull NavigationView navigationView,
      @NonNull MaterialButton refreshButton, @NonNull MaterialButton retryButton,
      @NonNull MaterialButton subscribeButton, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.configsList = configsList;
    this.connectionBanner = connectionBanner;
    this.contentRoot = contentRoot;
    this.drawerLayout = drawerLayout;
    this.emptyState = emptyState;
    this.emptyText = emptyText;
    this.fullscreenLoader = fullscreenLoader;
    this.navVersion = navVersion;
    this.navigationDrawer = navigationDrawer;
    this.navigationView = navigationView;
    this.refreshButton = refreshButton;
    this.retryButton = retryButton;
    this.subscribeButton = subscribeButton;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout parameters from a container and is not attached
   * anywhere.
   */
  @NonNull
  public static ActivityConfigsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and the parent is passed only so the inflater can build
    // layout parameters that fit it. When attachToParent is true, parent must be non-null, because
    // addView is then called on it.
    View root = inflater.inflate(R.layout.activity_configs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfigsBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so a failed lookup leaves the block with that view's ID still
    // in id for the error message.
    int id;
    // Any break skips the return and falls through to the exception. Reaching the return means
    // every lookup succeeded.
    missingId: {
      id = R.id.configsList;
      // findChildViewById searches below the root. A view with this ID but of another class fails
      // with ClassCastException at this assignment, not with null.
      RecyclerView configsList = ViewBindings.findChildViewById(rootView, id);
      if (configsList == null) {
        break missingId;
      }

      id = R.id.connectionBanner;
      TextView connectionBanner = ViewBindings.findChildViewById(rootView, id);
      if (connectionBanner == null) {
        break missingId;
      }

      id = R.id.contentRoot;
      CoordinatorLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      // If the layout root is not a DrawerLayout, this cast throws ClassCastException before the
      // remaining lookups run.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.fullscreenLoader;
      View fullscreenLoader = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLoader == null) {
        break missingId;
      }
      // The loader's own bind runs at this point in the order, after the lookups before it have
      // succeeded.
      IncludeFullscreenLoaderBinding binding_fullscreenLoader = IncludeFullscreenLoaderBinding.bind(fullscreenLoader);

      id = R.id.navVersion;
      TextView navVersion = ViewBindings.findChildViewById(rootView, id);
      if (navVersion == null) {
        break missingId;
      }

      id = R.id.navigationDrawer;
      LinearLayout navigationDrawer = ViewBindings.findChildViewById(rootView, id);
      if (navigationDrawer == null) {
        break missingId;
      }

      id = R.id.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      MaterialButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.retryButton;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.subscribeButton;
      MaterialButton subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityConfigsBinding((DrawerLayout) rootView, configsList, connectionBanner,
          contentRoot, drawerLayout, emptyState, emptyText, binding_fullscreenLoader, navVersion,
          navigationDrawer, navigationView, refreshButton, retryButton, subscribeButton,
          swipeRefresh, toolbar);
    }
    // getResourceName returns a name of the form package:id/entry. If both emptyText and toolbar
    // are absent, the message names emptyText, because lookups stop at the first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
