/*
 * Binds screen_requests, whose SwipeRefreshLayout root holds a ScrollView, an EditText, a
 * TextView, a LinearLayout and two MaterialButtons. inflate hands the root to bind, which looks up
 * six views by id and reuses the root itself as pullRefresh. A new binding is created only if
 * every lookup succeeds; otherwise bind throws, naming the first id that was not found.
 */
package family.mcd.agent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import family.mcd.agent.R;

public final class ScreenRequestsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton cancelQueue;

  /**
   * Typed as LinearLayout so views can be added to it directly; the binding keeps only this
   * container, not any rows placed in it.
   */
  @NonNull
  public final LinearLayout history;

  /**
   * Same object as rootView, taken from the root rather than looked up.
   */
  @NonNull
  public final SwipeRefreshLayout pullRefresh;

  @NonNull
  public final TextView queueStatus;

  @NonNull
  public final EditText reason;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final MaterialButton send;

  private ScreenRequestsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialButton cancelQueue, @NonNull LinearLayout history,
      @NonNull SwipeRefreshLayout pullRefresh, @NonNull TextView queueStatus,
      @NonNull EditText reason, @NonNull ScrollView scroll, @NonNull MaterialButton send) {
    this.rootView = rootView;
    this.cancelQueue = cancelQueue;
    this.history = history;
    this.pullRefresh = pullRefresh;
    this.queueStatus = queueStatus;
    this.reason = reason;
    this.scroll = scroll;
    this.send = send;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenRequestsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenRequestsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is always detached; the manual addView attaches when asked, and then parent cannot
    // be null.
    View root = inflater.inflate(R.layout.screen_requests, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenRequestsBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so the exception can name the missing view.
    int id;
    // Lookups follow field order. If cancelQueue is found but history and send are missing, the
    // block breaks at history and only that id is reported.
    missingId: {
      id = R.id.cancelQueue;
      MaterialButton cancelQueue = ViewBindings.findChildViewById(rootView, id);
      if (cancelQueue == null) {
        break missingId;
      }

      id = R.id.history;
      LinearLayout history = ViewBindings.findChildViewById(rootView, id);
      if (history == null) {
        break missingId;
      }

      // Cast without a lookup, so id keeps R.id.history and a wrong root class throws
      // ClassCastException here.
      SwipeRefreshLayout pullRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.queueStatus;
      TextView queueStatus = ViewBindings.findChildViewById(rootView, id);
      if (queueStatus == null) {
        break missingId;
      }

      id = R.id.reason;
      // A view with id reason that is not an EditText fails the assignment cast with
      // ClassCastException.
      EditText reason = ViewBindings.findChildViewById(rootView, id);
      if (reason == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.send;
      MaterialButton send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      // The arguments are positional and cancelQueue and send share a type, so their order has to
      // match the constructor.
      return new ScreenRequestsBinding((SwipeRefreshLayout) rootView, cancelQueue, history,
          pullRefresh, queueStatus, reason, scroll, send);
    }
    // Builds the message from the resource name of the id the block stopped on.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
