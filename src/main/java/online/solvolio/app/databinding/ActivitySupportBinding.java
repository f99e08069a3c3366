/*
 * Gives the support layout a typed holder, with one final field per required view and a
 * FrameLayout as root. inflate builds the view tree and passes it to bind, which can also be
 * called on an existing tree. bind finds each view by ID and returns a binding only when all nine
 * are present. Otherwise it throws, naming the first missing one in lookup order.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import online.solvolio.app.R;

public final class ActivitySupportBinding implements ViewBinding {
  /**
   * Private; callers get it through getRoot. bind casts its argument to FrameLayout, so the layout
   * root must be one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton createButton;

  /**
   * Held as a LinearLayout, so the view with this ID in the layout must be that type, or the typed
   * lookup in bind fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView emptyText;

  /**
   * Nested binding for the included loader, so the loader's own views are reached through this
   * field.
   */
  @NonNull
  public final IncludeFullscreenLoaderBinding fullscreenLoader;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RecyclerView ticketsList;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView unreadText;

  /**
   * Reached only from bind after all nine lookups succeed, so no field is null.
   */
  private ActivitySupportBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton createButton, @NonNull LinearLayout emptyState,
      @NonNull TextView emptyText, @NonNull IncludeFullscreenLoaderBinding fullscreenLoader,
      @NonNull MaterialButton retryButton, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull RecyclerView ticketsList, @NonNull MaterialToolbar toolbar,
      @NonNull TextView unreadText) {
    this.rootView = rootView;
    this.createButton = createButton;
    this.emptyState = emptyState;
    this.emptyText = emptyText;
    this.fullscreenLoader = fullscreenLoader;
    this.retryButton = retryButton;
    this.swipeRefresh = swipeRefresh;
    this.ticketsList = ticketsList;
    this.toolbar = toolbar;
    this.unreadText = unreadText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching is wanted. parent only provides layout
    // params, and the add happens on the next lines.
    View root = inflater.inflate(R.layout.activity_support, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; a null one throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySupportBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks to the throw below the block, so the return inside is reached only
    // when nothing broke.
    missingId: {
      // Assigning id before the lookup keeps it pointing at the failed view when the break runs.
      id = R.id.createButton;
      MaterialButton createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }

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
      // Fetched as a plain View and then wrapped, since the included layout's inner views belong
      // to its own binding.
      View fullscreenLoader = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLoader == null) {
        break missingId;
      }
      IncludeFullscreenLoaderBinding binding_fullscreenLoader = IncludeFullscreenLoaderBinding.bind(fullscreenLoader);

      id = R.id.retryButton;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.ticketsList;
      RecyclerView ticketsList = ViewBindings.findChildViewById(rootView, id);
      if (ticketsList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.unreadText;
      TextView unreadText = ViewBindings.findChildViewById(rootView, id);
      if (unreadText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new ActivitySupportBinding((FrameLayout) rootView, createButton, emptyState,
          emptyText, binding_fullscreenLoader, retryButton, swipeRefresh, ticketsList, toolbar,
          unreadText);
    }
    // Converts the numeric ID to its resource name, so a missing retryButton gives a message
    // ending in the form package:id/retryButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
