/*
 * Binds one item_support_message card and exposes its author, date and body text views plus the
 * card itself. bind resolves the author and date views, aliases the root as messageCard, and then
 * resolves the body. It throws a NullPointerException carrying the resource name of the first
 * missing id.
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

import com.google.android.material.card.MaterialCardView;

import online.solvolio.app.R;

public final class ItemSupportMessageBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final TextView dateText;

  /**
   * messageCard is the root view under a second name, not a child; getRoot returns the same
   * object.
   */
  @NonNull
  public final MaterialCardView messageCard;

  @NonNull
  public final TextView textText;

  private ItemSupportMessageBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView authorText, @NonNull TextView dateText,
      @NonNull MaterialCardView messageCard, @NonNull TextView textText) {
    this.rootView = rootView;
    this.authorText = authorText;
    this.dateText = dateText;
    this.messageCard = messageCard;
    this.textText = textText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSupportMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSupportMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only resolves layout_* attributes; the root is added to parent only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_support_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSupportMessageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.authorText;
      TextView authorText = ViewBindings.findChildViewById(rootView, id);
      if (authorText == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      // No lookup happens here, so id still holds R.id.dateText and this step cannot break. A root
      // that is not a MaterialCardView throws ClassCastException at this point, after the first
      // two checks.
      MaterialCardView messageCard = (MaterialCardView) rootView;

      id = R.id.textText;
      TextView textText = ViewBindings.findChildViewById(rootView, id);
      if (textText == null) {
        break missingId;
      }

      return new ItemSupportMessageBinding((MaterialCardView) rootView, authorText, dateText,
          messageCard, textText);
    }
    // Reached only through break, with id naming whichever of authorText, dateText or textText was
    // absent first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
