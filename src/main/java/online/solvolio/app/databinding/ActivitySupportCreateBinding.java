/*
 * Maps the create-form layout onto typed fields under a FrameLayout root. The fields cover text
 * inputs with their wrapping TextInputLayouts, a dropdown text view, a RadioGroup with three
 * buttons, a send button and status text. inflate creates the tree and forwards it to bind, and
 * bind may also be given an existing tree. bind looks up all fourteen views by ID in a fixed
 * order. It either builds the binding from them or throws for the first one it cannot find.
 */
package online.solvolio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import online.solvolio.app.R;

public final class ActivitySupportCreateBinding implements ViewBinding {
  /**
   * Private and returned by getRoot. bind casts its argument to FrameLayout, so the layout root
   * must be that type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as the Material dropdown text view, so the view with this ID must be that class or bind
   * fails with ClassCastException.
   */
  @NonNull
  public final MaterialAutoCompleteTextView categoryInput;

  /**
   * The wrapper around categoryInput. Input and wrapper are separate fields, so each can be
   * handled on its own.
   */
  @NonNull
  public final TextInputLayout categoryLayout;

  @NonNull
  public final IncludeFullscreenLoaderBinding fullscreenLoader;

  @NonNull
  public final TextInputEditText messageInput;

  @NonNull
  public final TextInputLayout messageLayout;

  /**
   * The group and each of its three buttons are bound separately. A caller can therefore reach a
   * button directly as well as through the group.
   */
  @NonNull
  public final RadioGroup priorityGroup;

  @NonNull
  public final RadioButton priorityHigh;

  @NonNull
  public final RadioButton priorityLow;

  @NonNull
  public final RadioButton priorityNormal;

  @NonNull
  public final MaterialButton sendButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextInputEditText subjectInput;

  @NonNull
  public final TextInputLayout subjectLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Only bind calls this, after every lookup has found its view, so all fourteen fields are
   * non-null.
   */
  private ActivitySupportCreateBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialAutoCompleteTextView categoryInput,
      @NonNull TextInputLayout categoryLayout, @NonNull IncludeFullscreenLoaderBinding fullscreenLoader,
      @NonNull TextInputEditText messageInput, @NonNull TextInputLayout messageLayout,
      @NonNull RadioGroup priorityGroup, @NonNull RadioButton priorityHigh,
      @NonNull RadioButton priorityLow, @NonNull RadioButton priorityNormal,
      @NonNull MaterialButton sendButton, @NonNull TextView statusText,
      @NonNull TextInputEditText subjectInput, @NonNull TextInputLayout subjectLayout,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.categoryInput = categoryInput;
    this.categoryLayout = categoryLayout;
    this.fullscreenLoader = fullscreenLoader;
    this.messageInput = messageInput;
    this.messageLayout = messageLayout;
    this.priorityGroup = priorityGroup;
    this.priorityHigh = priorityHigh;
    this.priorityLow = priorityLow;
    this.priorityNormal = priorityNormal;
    this.sendButton = sendButton;
    this.statusText = statusText;
    this.subjectInput = subjectInput;
    this.subjectLayout = subjectLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySupportCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is not attached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySupportCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent, if any, only supplies layout params. Attaching is done
    // by hand so that bind runs the same way in both cases.
    View root = inflater.inflate(R.layout.activity_support_create, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySupportCreateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each null lookup breaks out of this labeled block to the throw, so the return inside runs
    // only when all lookups succeeded.
    missingId: {
      // id is updated before each lookup, so after a break it names the missing view. For example,
      // if priorityLow is absent, the break leaves id at R.id.priorityLow.
      id = R.id.categoryInput;
      MaterialAutoCompleteTextView categoryInput = ViewBindings.findChildViewById(rootView, id);
      if (categoryInput == null) {
        break missingId;
      }

      id = R.id.categoryLayout;
      TextInputLayout categoryLayout = ViewBindings.findChildViewById(rootView, id);
      if (categoryLayout == null) {
        break missingId;
      }

      id = R.id.fullscreenLoader;
      // Taken as a plain View and then wrapped, because the included loader's inner views are
      // bound by its own binding.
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

      id = R.id.priorityGroup;
      RadioGroup priorityGroup = ViewBindings.findChildViewById(rootView, id);
      if (priorityGroup == null) {
        break missingId;
      }

      id = R.id.priorityHigh;
      // Each radio button is looked up from the root, not from priorityGroup, so finding it does
      // not depend on where it sits under the root.
      RadioButton priorityHigh = ViewBindings.findChildViewById(rootView, id);
      if (priorityHigh == null) {
        break missingId;
      }

      id = R.id.priorityLow;
      RadioButton priorityLow = ViewBindings.findChildViewById(rootView, id);
      if (priorityLow == null) {
        break missingId;
      }

      id = R.id.priorityNormal;
      RadioButton priorityNormal = ViewBindings.findChildViewById(rootView, id);
      if (priorityNormal == null) {
        break missingId;
      }

      id = R.id.sendButton;
      MaterialButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.subjectInput;
      TextInputEditText subjectInput = ViewBindings.findChildViewById(rootView, id);
      if (subjectInput == null) {
        break missingId;
      }

      id = R.id.subjectLayout;
      TextInputLayout subjectLayout = ViewBindings.findChildViewById(rootView, id);
      if (subjectLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a FrameLayout, even when every
      // child was found.
      return new ActivitySupportCreateBinding((FrameLayout) rootView, categoryInput, categoryLayout,
          binding_fullscreenLoader, messageInput, messageLayout, priorityGroup, priorityHigh,
          priorityLow, priorityNormal, sendButton, statusText, subjectInput, subjectLayout,
          toolbar);
    }
    // getResourceName gives the readable ID. For the example above, the message ends in the form
    // package:id/priorityLow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
