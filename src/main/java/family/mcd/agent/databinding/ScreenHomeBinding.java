/*
 * Binds the screen_home layout, whose SwipeRefreshLayout root contains a ScrollView and ten
 * TextViews. bind resolves every view before the constructor runs, so a failed lookup leaves no
 * partly filled binding. The root is exposed twice, through getRoot() and through the pullRefresh
 * field, and both refer to the same object.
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

import family.mcd.agent.R;

public final class ScreenHomeBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView dayWarning;

  @NonNull
  public final TextView hours;

  @NonNull
  public final TextView limit;

  @NonNull
  public final TextView member;

  @NonNull
  public final TextView modeSummary;

  @NonNull
  public final TextView paused;

  /**
   * Same object as rootView; bind takes it from the root, not from an id lookup.
   */
  @NonNull
  public final SwipeRefreshLayout pullRefresh;

  @NonNull
  public final TextView remaining;

  @NonNull
  public final TextView rules;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final TextView used;

  @NonNull
  public final TextView zone;

  private ScreenHomeBinding(@NonNull SwipeRefreshLayout rootView, @NonNull TextView dayWarning,
      @NonNull TextView hours, @NonNull TextView limit, @NonNull TextView member,
      @NonNull TextView modeSummary, @NonNull TextView paused,
      @NonNull SwipeRefreshLayout pullRefresh, @NonNull TextView remaining,
      @NonNull TextView rules, @NonNull ScrollView scroll, @NonNull TextView used,
      @NonNull TextView zone) {
    this.rootView = rootView;
    this.dayWarning = dayWarning;
    this.hours = hours;
    this.limit = limit;
    this.member = member;
    this.modeSummary = modeSummary;
    this.paused = paused;
    this.pullRefresh = pullRefresh;
    this.remaining = remaining;
    this.rules = rules;
    this.scroll = scroll;
    this.used = used;
    this.zone = zone;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; addView attaches the root when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.screen_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenHomeBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so the exception can name the missing view.
    int id;
    // Views are looked up in field order, and the first one missing stops the block with id still
    // naming it. For example, if both hours and zone were absent, the error would mention hours.
    missingId: {
      id = R.id.dayWarning;
      TextView dayWarning = ViewBindings.findChildViewById(rootView, id);
      if (dayWarning == null) {
        break missingId;
      }

      id = R.id.hours;
      TextView hours = ViewBindings.findChildViewById(rootView, id);
      if (hours == null) {
        break missingId;
      }

      id = R.id.limit;
      TextView limit = ViewBindings.findChildViewById(rootView, id);
      if (limit == null) {
        break missingId;
      }

      id = R.id.member;
      TextView member = ViewBindings.findChildViewById(rootView, id);
      if (member == null) {
        break missingId;
      }

      id = R.id.modeSummary;
      TextView modeSummary = ViewBindings.findChildViewById(rootView, id);
      if (modeSummary == null) {
        break missingId;
      }

      id = R.id.paused;
      TextView paused = ViewBindings.findChildViewById(rootView, id);
      if (paused == null) {
        break missingId;
      }

      // No id is set for this step, so a root of the wrong class surfaces as ClassCastException
      // rather than a missing-view message.
      SwipeRefreshLayout pullRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.remaining;
      TextView remaining = ViewBindings.findChildViewById(rootView, id);
      if (remaining == null) {
        break missingId;
      }

      id = R.id.rules;
      TextView rules = ViewBindings.findChildViewById(rootView, id);
      if (rules == null) {
        break missingId;
      }

      id = R.id.scroll;
      // scroll is found by id like the TextViews; only the root comes from the cast above.
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.used;
      TextView used = ViewBindings.findChildViewById(rootView, id);
      if (used == null) {
        break missingId;
      }

      id = R.id.zone;
      TextView zone = ViewBindings.findChildViewById(rootView, id);
      if (zone == null) {
        break missingId;
      }

      // The root is cast again for rootView, so rootView and pullRefresh end up as the same
      // reference.
      return new ScreenHomeBinding((SwipeRefreshLayout) rootView, dayWarning, hours, limit, member,
          modeSummary, paused, pullRefresh, remaining, rules, scroll, used, zone);
    }
    // id holds only the last id tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
