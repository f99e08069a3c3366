/*
 * Binds one item_support_ticket card: subject, last message, status, ticket number and unread
 * badge text views, with the card root also exposed as ticketCard. inflate loads the layout and
 * hands it to bind. bind finds each view in a fixed order and throws a NullPointerException naming
 * the first missing id, so the private constructor only ever receives a complete set.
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

public final class ItemSupportTicketBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView lastMessageText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView subjectText;

  /**
   * ticketCard aliases rootView; a listener or style set on either one applies to the same card.
   */
  @NonNull
  public final MaterialCardView ticketCard;

  @NonNull
  public final TextView ticketNumberText;

  /**
   * unreadBadge is required like the other views, so the layout must keep it, for example by
   * changing its visibility, rather than leave it out.
   */
  @NonNull
  public final TextView unreadBadge;

  private ItemSupportTicketBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView lastMessageText, @NonNull TextView statusText,
      @NonNull TextView subjectText, @NonNull MaterialCardView ticketCard,
      @NonNull TextView ticketNumberText, @NonNull TextView unreadBadge) {
    this.rootView = rootView;
    this.lastMessageText = lastMessageText;
    this.statusText = statusText;
    this.subjectText = subjectText;
    this.ticketCard = ticketCard;
    this.ticketNumberText = ticketNumberText;
    this.unreadBadge = unreadBadge;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSupportTicketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSupportTicketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only resolves the card's layout_* attributes; attaching happens separately
    // and only when the flag is set.
    View root = inflater.inflate(R.layout.item_support_ticket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSupportTicketBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each lookup sets id first, so a break leaves the failing id behind for the message after the
    // block.
    missingId: {
      id = R.id.lastMessageText;
      TextView lastMessageText = ViewBindings.findChildViewById(rootView, id);
      if (lastMessageText == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.subjectText;
      TextView subjectText = ViewBindings.findChildViewById(rootView, id);
      if (subjectText == null) {
        break missingId;
      }

      // A cast, not a lookup: the card is the root itself and cannot be missing. A wrong root type
      // throws ClassCastException here, before ticketNumberText and unreadBadge are checked.
      MaterialCardView ticketCard = (MaterialCardView) rootView;

      id = R.id.ticketNumberText;
      TextView ticketNumberText = ViewBindings.findChildViewById(rootView, id);
      if (ticketNumberText == null) {
        break missingId;
      }

      id = R.id.unreadBadge;
      TextView unreadBadge = ViewBindings.findChildViewById(rootView, id);
      if (unreadBadge == null) {
        break missingId;
      }

      return new ItemSupportTicketBinding((MaterialCardView) rootView, lastMessageText, statusText,
          subjectText, ticketCard, ticketNumberText, unreadBadge);
    }
    // Example: a layout without unreadBadge passes the first four checks and breaks with id =
    // R.id.unreadBadge, so the message ends with that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
