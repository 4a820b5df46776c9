/*
 * Binds screen_settings, a SwipeRefreshLayout root holding a ScrollView, two TextViews (details
 * and monitorHealth) and thirteen MaterialButtons. inflate passes the root to bind, which looks up
 * sixteen views by id in field order and takes pullRefresh from the root itself. If every lookup
 * succeeds, bind builds the binding; otherwise it throws a NullPointerException naming the first
 * id that was not found. No field is ever null in a built instance, and pullRefresh and getRoot()
 * return the same object.
 */
package family.mcd.agent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import family.mcd.agent.R;

public final class ScreenSettingsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton accessibilitySetup;

  @NonNull
  public final MaterialButton adminSetup;

  @NonNull
  public final MaterialButton advancedTools;

  @NonNull
  public final MaterialButton browserSetup;

  @NonNull
  public final TextView details;

  @NonNull
  public final MaterialButton disconnect;

  @NonNull
  public final MaterialButton maintenance;

  @NonNull
  public final TextView monitorHealth;

  @NonNull
  public final MaterialButton moveDevice;

  @NonNull
  public final MaterialButton paste;

  @NonNull
  public final MaterialButton permission;

  /**
   * Same reference as rootView; it comes from casting the root, not from an id lookup.
   */
  @NonNull
  public final SwipeRefreshLayout pullRefresh;

  @NonNull
  public final MaterialButton recovery;

  @NonNull
  public final MaterialButton retry;

  @NonNull
  public final MaterialButton scan;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final MaterialButton usageSetup;

  /**
   * Every parameter is positional, and thirteen share the type MaterialButton. Swapping two
   * arguments still compiles but binds buttons to the wrong fields, so argument order has to
   * follow this list.
   */
  private ScreenSettingsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialButton accessibilitySetup, @NonNull MaterialButton adminSetup,
      @NonNull MaterialButton advancedTools, @NonNull MaterialButton browserSetup,
      @NonNull TextView details, @NonNull MaterialButton disconnect,
      @NonNull MaterialButton maintenance, @NonNull TextView monitorHealth,
      @NonNull MaterialButton moveDevice, @NonNull MaterialButton paste,
      @NonNull MaterialButton permission, @NonNull SwipeRefreshLayout pullRefresh,
      @NonNull MaterialButton recovery, @NonNull MaterialButton retry, @NonNull MaterialButton scan,
      @NonNull ScrollView scroll, @NonNull MaterialButton usageSetup) {
    this.rootView = rootView;
    this.accessibilitySetup = accessibilitySetup;
    this.adminSetup = adminSetup;
    this.advancedTools = advancedTools;
    this.browserSetup = browserSetup;
    this.details = details;
    this.disconnect = disconnect;
    this.maintenance = maintenance;
    this.monitorHealth = monitorHealth;
    this.moveDevice = moveDevice;
    this.paste = paste;
    this.permission = permission;
    this.pullRefresh = pullRefresh;
    this.recovery = recovery;
    this.retry = retry;
    this.scan = scan;
    this.scroll = scroll;
    this.usageSetup = usageSetup;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params; the root is attached by the addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.screen_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenSettingsBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so the exception can name the missing view.
    int id;
    // Lookups run alphabetically by field and stop at the first miss. If paste and retry were both
    // absent, id would be left at R.id.paste and only that name would appear in the error.
    missingId: {
      id = R.id.accessibilitySetup;
      // The assignment casts to MaterialButton, so a view with this id of another class throws
      // ClassCastException instead of the missing-view exception.
      MaterialButton accessibilitySetup = ViewBindings.findChildViewById(rootView, id);
      if (accessibilitySetup == null) {
        break missingId;
      }

      id = R.id.adminSetup;
      MaterialButton adminSetup = ViewBindings.findChildViewById(rootView, id);
      if (adminSetup == null) {
        break missingId;
      }

      id = R.id.advancedTools;
      MaterialButton advancedTools = ViewBindings.findChildViewById(rootView, id);
      if (advancedTools == null) {
        break missingId;
      }

      id = R.id.browserSetup;
      MaterialButton browserSetup = ViewBindings.findChildViewById(rootView, id);
      if (browserSetup == null) {
        break missingId;
      }

      id = R.id.details;
      TextView details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      id = R.id.disconnect;
      MaterialButton disconnect = ViewBindings.findChildViewById(rootView, id);
      if (disconnect == null) {
        break missingId;
      }

      id = R.id.maintenance;
      MaterialButton maintenance = ViewBindings.findChildViewById(rootView, id);
      if (maintenance == null) {
        break missingId;
      }

      id = R.id.monitorHealth;
      TextView monitorHealth = ViewBindings.findChildViewById(rootView, id);
      if (monitorHealth == null) {
        break missingId;
      }

      id = R.id.moveDevice;
      MaterialButton moveDevice = ViewBindings.findChildViewById(rootView, id);
      if (moveDevice == null) {
        break missingId;
      }

      id = R.id.paste;
      MaterialButton paste = ViewBindings.findChildViewById(rootView, id);
      if (paste == null) {
        break missingId;
      }

      id = R.id.permission;
      MaterialButton permission = ViewBindings.findChildViewById(rootView, id);
      if (permission == null) {
        break missingId;
      }

      // No id is recorded for this step; a root that is not a SwipeRefreshLayout throws
      // ClassCastException here, after eleven lookups have already passed.
      SwipeRefreshLayout pullRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.recovery;
      MaterialButton recovery = ViewBindings.findChildViewById(rootView, id);
      if (recovery == null) {
        break missingId;
      }

      id = R.id.retry;
      MaterialButton retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.scan;
      MaterialButton scan = ViewBindings.findChildViewById(rootView, id);
      if (scan == null) {
        break missingId;
      }

      id = R.id.scroll;
      // scroll is resolved by id, so the ScrollView is a descendant of the root, not the root
      // itself.
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.usageSetup;
      MaterialButton usageSetup = ViewBindings.findChildViewById(rootView, id);
      if (usageSetup == null) {
        break missingId;
      }

      // The cast root and pullRefresh are the same object. The remaining arguments follow the
      // constructor's parameter order one for one.
      return new ScreenSettingsBinding((SwipeRefreshLayout) rootView, accessibilitySetup,
          adminSetup, advancedTools, browserSetup, details, disconnect, maintenance, monitorHealth,
          moveDevice, paste, permission, pullRefresh, recovery, retry, scan, scroll, usageSetup);
    }
    // id still holds the value set just before the failing lookup, and getResourceName turns it
    // into the full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
