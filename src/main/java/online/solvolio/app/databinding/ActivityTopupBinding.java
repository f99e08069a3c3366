/*
 * Holds typed references to the views of the activity_topup layout, so callers can reach them
 * without repeated lookups. Both inflate overloads load the layout and pass its root to bind. bind
 * looks up each required child by id in a fixed order and wraps the included loader in its own
 * IncludeFullscreenLoaderBinding. Only after every lookup succeeds does it call the private
 * constructor. If any lookup fails, bind throws a NullPointerException naming the missing id, so
 * no partly filled binding is returned. All fields are final and set once, so an instance stays
 * tied to the one inflated hierarchy it was built from.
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
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import online.solvolio.app.R;

/**
 * Each public field is a direct child reference found under the root, except fullscreenLoader,
 * which is a nested binding for an included layout.
 */
public final class ActivityTopupBinding implements ViewBinding {
  /**
   * The FrameLayout the layout inflates to; it is kept private and reached only through getRoot,
   * which the ViewBinding interface requires.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ChipGroup amountChips;

  @NonNull
  public final TextInputEditText amountInput;

  @NonNull
  public final TextInputLayout amountLayout;

  @NonNull
  public final TextView balanceText;

  /**
   * The four amount chips are separate required fields rather than a collection, so bind fails if
   * the layout drops any one of them.
   */
  @NonNull
  public final Chip chip100;

  @NonNull
  public final Chip chip1000;

  @NonNull
  public final Chip chip300;

  @NonNull
  public final Chip chip500;

  @NonNull
  public final MaterialButton copyWalletButton;

  @NonNull
  public final LinearLayout cryptoOrderBox;

  @NonNull
  public final TextView cryptoOrderTitle;

  @NonNull
  public final LinearLayout cryptoSection;

  /**
   * This is a binding rather than a view: its root is the view found under R.id.fullscreenLoader,
   * and the progress bar and text inside the include are reached through it.
   */
  @NonNull
  public final IncludeFullscreenLoaderBinding fullscreenLoader;

  @NonNull
  public final MaterialButton openPayUrlButton;

  @NonNull
  public final MaterialButton paidButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final RadioGroup symbolsGroup;

  @NonNull
  public final MaterialButton tabCard;

  @NonNull
  public final MaterialButton tabCrypto;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialButton topupButton;

  @NonNull
  public final TextView walletAddressText;

  /**
   * Private, so bind is the only way to build an instance; every argument has therefore already
   * passed bind's null checks.
   */
  private ActivityTopupBinding(@NonNull FrameLayout rootView, @NonNull ChipGroup amountChips,
      @NonNull TextInputEditText amountInput, @NonNull TextInputLayout amountLayout,
      @NonNull TextView balanceText, @NonNull Chip chip100, @NonNull Chip chip1000,
      @NonNull Chip chip300, @NonNull Chip chip500, @NonNull MaterialButton copyWalletButton,
      @NonNull LinearLayout cryptoOrderBox, @NonNull TextView cryptoOrderTitle,
      @NonNull LinearLayout cryptoSection, @NonNull IncludeFullscreenLoaderBinding fullscreenLoader,
      @NonNull MaterialButton openPayUrlButton, @NonNull MaterialButton paidButton,
      @NonNull TextView statusText, @NonNull RadioGroup symbolsGroup,
      @NonNull MaterialButton tabCard, @NonNull MaterialButton tabCrypto,
      @NonNull MaterialToolbar toolbar, @NonNull MaterialButton topupButton,
      @NonNull TextView walletAddressText) {
    this.rootView = rootView;
    this.amountChips = amountChips;
    this.amountInput = amountInput;
    this.amountLayout = amountLayout;
    this.balanceText = balanceText;
    this.chip100 = chip100;
    this.chip1000 = chip1000;
    this.chip300 = chip300;
    this.chip500 = chip500;
    this.copyWalletButton = copyWalletButton;
    this.cryptoOrderBox = cryptoOrderBox;
    this.cryptoOrderTitle = cryptoOrderTitle;
    this.cryptoSection = cryptoSection;
    this.fullscreenLoader = fullscreenLoader;
    this.openPayUrlButton = openPayUrlButton;
    this.paidButton = paidButton;
    this.statusText = statusText;
    this.symbolsGroup = symbolsGroup;
    this.tabCard = tabCard;
    this.tabCrypto = tabCrypto;
    this.toolbar = toolbar;
    this.topupButton = topupButton;
    this.walletAddressText = walletAddressText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTopupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes are not resolved against any container, and
    // attaching the root is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, and adds the view afterwards.
    // Attaching inside inflate would return the parent instead of the layout root, and bind needs
    // the layout root.
    View root = inflater.inflate(R.layout.activity_topup, parent, false);
    // parent must be non-null on this path, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of this layout. The FrameLayout cast at the end throws
   * ClassCastException for any other root type.
   */
  @NonNull
  public static ActivityTopupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step stores the id before its lookup, so when break leaves the block, id still holds
    // the one that failed. For example, a layout without paidButton passes the earlier checks and
    // leaves id = R.id.paidButton.
    missingId: {
      id = R.id.amountChips;
      // The generic result is cast to the declared type on assignment, so a view with the right id
      // but the wrong class throws ClassCastException here rather than breaking out.
      ChipGroup amountChips = ViewBindings.findChildViewById(rootView, id);
      if (amountChips == null) {
        break missingId;
      }

      id = R.id.amountInput;
      TextInputEditText amountInput = ViewBindings.findChildViewById(rootView, id);
      if (amountInput == null) {
        break missingId;
      }

      id = R.id.amountLayout;
      TextInputLayout amountLayout = ViewBindings.findChildViewById(rootView, id);
      if (amountLayout == null) {
        break missingId;
      }

      id = R.id.balanceText;
      TextView balanceText = ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = R.id.chip100;
      Chip chip100 = ViewBindings.findChildViewById(rootView, id);
      if (chip100 == null) {
        break missingId;
      }

      id = R.id.chip1000;
      Chip chip1000 = ViewBindings.findChildViewById(rootView, id);
      if (chip1000 == null) {
        break missingId;
      }

      id = R.id.chip300;
      Chip chip300 = ViewBindings.findChildViewById(rootView, id);
      if (chip300 == null) {
        break missingId;
      }

      id = R.id.chip500;
      Chip chip500 = ViewBindings.findChildViewById(rootView, id);
      if (chip500 == null) {
        break missingId;
      }

      id = R.id.copyWalletButton;
      MaterialButton copyWalletButton = ViewBindings.findChildViewById(rootView, id);
      if (copyWalletButton == null) {
        break missingId;
      }

      id = R.id.cryptoOrderBox;
      LinearLayout cryptoOrderBox = ViewBindings.findChildViewById(rootView, id);
      if (cryptoOrderBox == null) {
        break missingId;
      }

      id = R.id.cryptoOrderTitle;
      TextView cryptoOrderTitle = ViewBindings.findChildViewById(rootView, id);
      if (cryptoOrderTitle == null) {
        break missingId;
      }

      id = R.id.cryptoSection;
      LinearLayout cryptoSection = ViewBindings.findChildViewById(rootView, id);
      if (cryptoSection == null) {
        break missingId;
      }

      id = R.id.fullscreenLoader;
      // The include is fetched as a plain View because its real type belongs to the included
      // layout; the nested bind then checks that layout's own children.
      View fullscreenLoader = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLoader == null) {
        break missingId;
      }
      // A child missing inside the include makes IncludeFullscreenLoaderBinding.bind throw with
      // that inner id, before openPayUrlButton and the views after it are checked.
      IncludeFullscreenLoaderBinding binding_fullscreenLoader = IncludeFullscreenLoaderBinding.bind(fullscreenLoader);

      id = R.id.openPayUrlButton;
      MaterialButton openPayUrlButton = ViewBindings.findChildViewById(rootView, id);
      if (openPayUrlButton == null) {
        break missingId;
      }

      id = R.id.paidButton;
      MaterialButton paidButton = ViewBindings.findChildViewById(rootView, id);
      if (paidButton == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.symbolsGroup;
      RadioGroup symbolsGroup = ViewBindings.findChildViewById(rootView, id);
      if (symbolsGroup == null) {
        break missingId;
      }

      id = R.id.tabCard;
      MaterialButton tabCard = ViewBindings.findChildViewById(rootView, id);
      if (tabCard == null) {
        break missingId;
      }

      id = R.id.tabCrypto;
      MaterialButton tabCrypto = ViewBindings.findChildViewById(rootView, id);
      if (tabCrypto == null) {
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

      id = R.id.walletAddressText;
      TextView walletAddressText = ViewBindings.findChildViewById(rootView, id);
      if (walletAddressText == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a missing child is reported before a
      // wrong root type.
      return new ActivityTopupBinding((FrameLayout) rootView, amountChips, amountInput, amountLayout,
          balanceText, chip100, chip1000, chip300, chip500, copyWalletButton, cryptoOrderBox,
          cryptoOrderTitle, cryptoSection, binding_fullscreenLoader, openPayUrlButton, paidButton,
          statusText, symbolsGroup, tabCard, tabCrypto, toolbar, topupButton, walletAddressText);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    // This point is reached only through break, because the success path returns inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
