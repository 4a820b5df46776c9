/*
 * Binds the dialog_transfer_statistics layout, a ScrollView root holding seven TextViews:
 * coverage, plus a sent and received pair for each of last24, last7 and last30. inflate builds the
 * view tree and passes its root to bind, which looks up each id in turn. Only when all seven are
 * found does bind store them in final public fields, so an instance never holds a null view.
 */
package family.mcd.agent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import family.mcd.agent.R;

public final class DialogTransferStatisticsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView coverage;

  @NonNull
  public final TextView last24Received;

  @NonNull
  public final TextView last24Sent;

  @NonNull
  public final TextView last30Received;

  @NonNull
  public final TextView last30Sent;

  @NonNull
  public final TextView last7Received;

  @NonNull
  public final TextView last7Sent;

  private DialogTransferStatisticsBinding(@NonNull ScrollView rootView,
      @NonNull TextView coverage, @NonNull TextView last24Received, @NonNull TextView last24Sent,
      @NonNull TextView last30Received, @NonNull TextView last30Sent,
      @NonNull TextView last7Received, @NonNull TextView last7Sent) {
    this.rootView = rootView;
    this.coverage = coverage;
    this.last24Received = last24Received;
    this.last24Sent = last24Sent;
    this.last30Received = last30Received;
    this.last30Sent = last30Sent;
    this.last7Received = last7Received;
    this.last7Sent = last7Sent;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTransferStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the result detached, so the root gets no layout params
    // from a container and the caller adds getRoot() wherever it is shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTransferStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. attachToParent decides whether addView runs,
    // and it needs a non-null parent when true.
    View root = inflater.inflate(R.layout.dialog_transfer_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTransferStatisticsBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so the exception can name the missing view.
    int id;
    // Lookups run in field order and stop at the first missing view. For example, if last30Sent
    // and last7Sent were both absent, the break leaves id at R.id.last30Sent and only that name is
    // reported.
    missingId: {
      id = R.id.coverage;
      // Each assignment casts the found view to the variable's type. A view with the right id but
      // another class throws ClassCastException here instead of the NullPointerException below.
      TextView coverage = ViewBindings.findChildViewById(rootView, id);
      if (coverage == null) {
        break missingId;
      }

      id = R.id.last24Received;
      TextView last24Received = ViewBindings.findChildViewById(rootView, id);
      if (last24Received == null) {
        break missingId;
      }

      id = R.id.last24Sent;
      TextView last24Sent = ViewBindings.findChildViewById(rootView, id);
      if (last24Sent == null) {
        break missingId;
      }

      id = R.id.last30Received;
      TextView last30Received = ViewBindings.findChildViewById(rootView, id);
      if (last30Received == null) {
        break missingId;
      }

      id = R.id.last30Sent;
      TextView last30Sent = ViewBindings.findChildViewById(rootView, id);
      if (last30Sent == null) {
        break missingId;
      }

      id = R.id.last7Received;
      TextView last7Received = ViewBindings.findChildViewById(rootView, id);
      if (last7Received == null) {
        break missingId;
      }

      id = R.id.last7Sent;
      TextView last7Sent = ViewBindings.findChildViewById(rootView, id);
      if (last7Sent == null) {
        break missingId;
      }

      // A root of any class other than ScrollView fails this cast even when all seven lookups
      // succeeded.
      return new DialogTransferStatisticsBinding((ScrollView) rootView, coverage,
          last24Received, last24Sent, last30Received, last30Sent, last7Received, last7Sent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
