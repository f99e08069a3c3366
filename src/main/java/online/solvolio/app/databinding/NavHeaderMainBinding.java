/*
 * Binds the nav_header_main layout, giving typed access to its balance, email and
 * email-verification text views under a LinearLayout root. inflate loads the layout and defers to
 * bind. bind finds the three views in order and throws a NullPointerException with the resource
 * name of the first one missing.
 */
package online.solvolio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import online.solvolio.app.R;

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView navBalance;

  @NonNull
  public final TextView navEmail;

  /**
   * A required view separate from navEmail, so the layout must provide both even when one of them
   * shows nothing.
   */
  @NonNull
  public final TextView navEmailVerification;

  private NavHeaderMainBinding(@NonNull LinearLayout rootView, @NonNull TextView navBalance,
      @NonNull TextView navEmail, @NonNull TextView navEmailVerification) {
    this.rootView = rootView;
    this.navBalance = navBalance;
    this.navEmail = navEmail;
    this.navEmailVerification = navEmailVerification;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent only for layout parameters and adds the root manually when asked, so the
    // method returns the header root and not the parent.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The three lookups are independent; their order only decides which id is reported when
    // several are missing. For example, if both navEmail and navBalance are missing, navBalance is
    // reported.
    missingId: {
      id = R.id.navBalance;
      TextView navBalance = ViewBindings.findChildViewById(rootView, id);
      if (navBalance == null) {
        break missingId;
      }

      id = R.id.navEmail;
      TextView navEmail = ViewBindings.findChildViewById(rootView, id);
      if (navEmail == null) {
        break missingId;
      }

      id = R.id.navEmailVerification;
      TextView navEmailVerification = ViewBindings.findChildViewById(rootView, id);
      if (navEmailVerification == null) {
        break missingId;
      }

      // The LinearLayout cast is the last check, so a different root type throws
      // ClassCastException only after all three children were found.
      return new NavHeaderMainBinding((LinearLayout) rootView, navBalance, navEmail,
          navEmailVerification);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
