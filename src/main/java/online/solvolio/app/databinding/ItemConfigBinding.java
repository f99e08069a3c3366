/*
 * Gives typed access to one item_config card: three buttons and five text views, all found below a
 * MaterialCardView root. inflate loads the layout and passes the root to bind. bind checks each id
 * in order and throws a NullPointerException naming the first absent one, so only a complete set
 * of views reaches the private constructor. Each instance refers to exactly one inflated card.
 */
package online.solvolio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import online.solvolio.app.R;

public final class ItemConfigBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton connectButton;

  @NonNull
  public final TextView countryText;

  @NonNull
  public final TextView daysLeftText;

  @NonNull
  public final MaterialButton extendButton;

  @NonNull
  public final TextView metaText;

  @NonNull
  public final MaterialButton migrateButton;

  /**
   * statusBadge and statusText are separate required views, so a layout that drops either one
   * fails in bind.
   */
  @NonNull
  public final TextView statusBadge;

  @NonNull
  public final TextView statusText;

  private ItemConfigBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton connectButton, @NonNull TextView countryText,
      @NonNull TextView daysLeftText, @NonNull MaterialButton extendButton,
      @NonNull TextView metaText, @NonNull MaterialButton migrateButton,
      @NonNull TextView statusBadge, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.connectButton = connectButton;
    this.countryText = countryText;
    this.daysLeftText = daysLeftText;
    this.extendButton = extendButton;
    this.metaText = metaText;
    this.migrateButton = migrateButton;
    this.statusBadge = statusBadge;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the card's layout_* attributes resolve against it, while attaching stays
    // under the attachToParent flag; the returned root is always the card, never the parent.
    View root = inflater.inflate(R.layout.item_config, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConfigBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id always names the view currently being looked up, so the error after the block reports
    // exactly the first failure, and later ids are not checked. For example, if both extendButton
    // and statusText are missing, extendButton is reported.
    missingId: {
      id = R.id.connectButton;
      MaterialButton connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.countryText;
      TextView countryText = ViewBindings.findChildViewById(rootView, id);
      if (countryText == null) {
        break missingId;
      }

      id = R.id.daysLeftText;
      TextView daysLeftText = ViewBindings.findChildViewById(rootView, id);
      if (daysLeftText == null) {
        break missingId;
      }

      id = R.id.extendButton;
      MaterialButton extendButton = ViewBindings.findChildViewById(rootView, id);
      if (extendButton == null) {
        break missingId;
      }

      id = R.id.metaText;
      TextView metaText = ViewBindings.findChildViewById(rootView, id);
      if (metaText == null) {
        break missingId;
      }

      id = R.id.migrateButton;
      MaterialButton migrateButton = ViewBindings.findChildViewById(rootView, id);
      if (migrateButton == null) {
        break missingId;
      }

      id = R.id.statusBadge;
      TextView statusBadge = ViewBindings.findChildViewById(rootView, id);
      if (statusBadge == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The card cast runs last, so a root that is not a MaterialCardView gets ClassCastException
      // even though every child was found.
      return new ItemConfigBinding((MaterialCardView) rootView, connectButton, countryText,
          daysLeftText, extendButton, metaText, migrateButton, statusBadge, statusText);
    }
    // Reached only through break; the success path returns inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
