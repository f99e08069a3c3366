/*
 * Ties the ticket layout to a typed object with a FrameLayout root, a message list, a text input
 * with its wrapper, two buttons, three text views, a toolbar and the nested loader binding.
 * inflate creates the tree and passes it to bind, which also works on an existing tree. bind
 * resolves the ten views in a fixed order and constructs the binding only when none is missing;
 * otherwise it throws.
 */
package online.solvolio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import online.solvolio.app.R;

public final class ActivitySupportTicketBinding implements ViewBinding {
  /**
   * Private and exposed by getRoot. bind casts the given view to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final IncludeFullscreenLoaderBinding fullscreenLoader;

  @NonNull
  public final TextInputEditText messageInput;

  @NonNull
  public final TextInputLayout messageLayout;

  /**
   * Bound as a RecyclerView, which shows items only once the caller sets an adapter and a layout
   * manager on it.
   */
  @NonNull
  public final RecyclerView messagesList;

  @NonNull
  public final MaterialButton sendMessageButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView ticketStatusText;

  @NonNull
  public final TextView ticketSubjectText;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Called only from bind after all ten lookups succeed, so every field holds a view.
   */
  private ActivitySupportTicketBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton actionButton,
      @NonNull IncludeFullscreenLoaderBinding fullscreenLoader,
      @NonNull TextInputEditText messageInput, @NonNull TextInputLayout messageLayout,
      @NonNull RecyclerView messagesList, @NonNull MaterialButton sendMessageButton,
      @NonNull TextView statusText, @NonNull TextView ticketStatusText,
      @NonNull TextView ticketSubjectText, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.fullscreenLoader = fullscreenLoader;
    this.messageInput = messageInput;
    this.messageLayout = messageLayout;
    this.messagesList = messagesList;
    this.sendMessageButton = sendMessageButton;
    this.statusText = statusText;
    this.ticketStatusText = ticketStatusText;
    this.ticketSubjectText = ticketSubjectText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySupportTicketBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySupportTicketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; parent only supplies layout params. The add is done explicitly
    // below, before bind runs.
    View root = inflater.inflate(R.layout.activity_support_ticket, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySupportTicketBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any null lookup jumps out of this block to the throw, so the return is reached only after
    // the last check passes.
    missingId: {
      // Setting id ahead of the lookup means a break leaves it on the missing view, such as
      // R.id.messagesList when the list is absent.
      id = R.id.actionButton;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.fullscreenLoader;
      // Kept as a plain View here, then wrapped by the loader's own binding on the next line.
      View fullscreenLoader = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLoader == null) {
        break missingId;
      }
      IncludeFullscreenLoaderBinding binding_fullscreenLoader = IncludeFullscreenLoaderBinding.bind(fullscreenLoader);

      id = R.id.messageInput;
      TextInputEditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.messageLayout;
      TextInputLayout messageLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageLayout == null) {
        break missingId;
      }

      id = R.id.messagesList;
      RecyclerView messagesList = ViewBindings.findChildViewById(rootView, id);
      if (messagesList == null) {
        break missingId;
      }

      id = R.id.sendMessageButton;
      MaterialButton sendMessageButton = ViewBindings.findChildViewById(rootView, id);
      if (sendMessageButton == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.ticketStatusText;
      TextView ticketStatusText = ViewBindings.findChildViewById(rootView, id);
      if (ticketStatusText == null) {
        break missingId;
      }

      id = R.id.ticketSubjectText;
      TextView ticketSubjectText = ViewBindings.findChildViewById(rootView, id);
      if (ticketSubjectText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // ClassCastException follows if the root is not a FrameLayout.
      return new ActivitySupportTicketBinding((FrameLayout) rootView, actionButton,
          binding_fullscreenLoader, messageInput, messageLayout, messagesList, sendMessageButton,
          statusText, ticketStatusText, ticketSubjectText, toolbar);
    }
    // Turns the ID into its resource name. For the messagesList case above, the message ends in
    // the form package:id/messagesList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
