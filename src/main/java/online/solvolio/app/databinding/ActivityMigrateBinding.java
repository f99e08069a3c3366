/*
 * Holds typed references to the views of the activity_migrate layout. The object is built either
 * by inflating that layout or by binding a view tree that already exists. Both inflate overloads
 * end in bind, which looks up each required child by ID and stops at the first one it cannot find.
 * As a result, a binding object only exists with all ten child references set. The fullscreen
 * loader include is wrapped in its own IncludeFullscreenLoaderBinding rather than exposed as a raw
 * view. Each reference is final and assigned once in the private constructor.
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
 * The root is kept private and reached through getRoot, while the child views are public fields
 * read directly.
 */
public final class ActivityMigrateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton confirmButton;

  @NonNull
  public final LinearLayout contentRoot;

  @NonNull
  public final TextView currentNodeText;

  @NonNull
  public final TextView emptyNodes;

  /**
   * Typed wrapper for the included loader layout, giving access to its own children instead of a
   * bare View.
   */
  @NonNull
  public final IncludeFullscreenLoaderBinding fullscreenLoader;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final RadioGroup nodesGroup;

  @NonNull
  public final TextView serverText;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityMigrateBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton confirmButton, @NonNull LinearLayout contentRoot,
      @NonNull TextView currentNodeText, @NonNull TextView emptyNodes,
      @NonNull IncludeFullscreenLoaderBinding fullscreenLoader, @NonNull TextView hintText,
      @NonNull TextView messageText, @NonNull RadioGroup nodesGroup, @NonNull TextView serverText,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.contentRoot = contentRoot;
    this.currentNodeText = currentNodeText;
    this.emptyNodes = emptyNodes;
    this.fullscreenLoader = fullscreenLoader;
    this.hintText = hintText;
    this.messageText = messageText;
    this.nodesGroup = nodesGroup;
    this.serverText = serverText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMigrateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMigrateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, because with true LayoutInflater returns the parent
    // rather than the inflated root, and bind must receive the layout's own root.
    View root = inflater.inflate(R.layout.activity_migrate, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, or this throws NullPointerException
      // after inflation has already run.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMigrateBinding bind(@NonNull View rootView) {
    // id is updated before each lookup so that, on a break, it still holds the ID of the view that
    // was not found.
    int id;
    // Any failed lookup leaves this block through break; only the path where every view is found
    // reaches the return inside it.
    missingId: {
      id = R.id.confirmButton;
      // A null result means no view under rootView carries this ID.
      MaterialButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.contentRoot;
      LinearLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.currentNodeText;
      TextView currentNodeText = ViewBindings.findChildViewById(rootView, id);
      if (currentNodeText == null) {
        break missingId;
      }

      id = R.id.emptyNodes;
      TextView emptyNodes = ViewBindings.findChildViewById(rootView, id);
      if (emptyNodes == null) {
        break missingId;
      }

      id = R.id.fullscreenLoader;
      // Found as a plain View because the include's root is handed to
      // IncludeFullscreenLoaderBinding.bind, which does its own lookups and may throw for its own
      // children.
      View fullscreenLoader = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLoader == null) {
        break missingId;
      }
      IncludeFullscreenLoaderBinding binding_fullscreenLoader = IncludeFullscreenLoaderBinding.bind(fullscreenLoader);

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.nodesGroup;
      RadioGroup nodesGroup = ViewBindings.findChildViewById(rootView, id);
      if (nodesGroup == null) {
        break missingId;
      }

      id = R.id.serverText;
      TextView serverText = ViewBindings.findChildViewById(rootView, id);
      if (serverText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a FrameLayout.
      return new ActivityMigrateBinding((FrameLayout) rootView, confirmButton, contentRoot,
          currentNodeText, emptyNodes, binding_fullscreenLoader, hintText, messageText, nodesGroup,
          serverText, toolbar);
    }
    // Converts the numeric ID into its resource name of the form package:id/name, so the message
    // names the first missing view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
