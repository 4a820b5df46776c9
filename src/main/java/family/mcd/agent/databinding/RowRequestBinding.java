/*
 * Binds the row_request layout, whose root is a MaterialCardView holding three TextViews: date,
 * reason and result. Calling inflate with the target parent and false gives the card that parent's
 * layout params without adding it, and bind then collects the three children or throws naming the
 * first one not found.
 */
package family.mcd.agent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import family.mcd.agent.R;

public final class RowRequestBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView reason;

  @NonNull
  public final TextView result;

  private RowRequestBinding(@NonNull MaterialCardView rootView, @NonNull TextView date,
      @NonNull TextView reason, @NonNull TextView result) {
    this.rootView = rootView;
    this.date = date;
    this.reason = reason;
    this.result = result;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always runs detached; addView below attaches only when asked, and a null parent
    // with attachToParent true throws there.
    View root = inflater.inflate(R.layout.row_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowRequestBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so the exception can name the missing view.
    int id;
    // The order is date, reason, result, and the block breaks at the first miss. If reason and
    // result are both missing, the message names reason only.
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.reason;
      TextView reason = ViewBindings.findChildViewById(rootView, id);
      if (reason == null) {
        break missingId;
      }

      id = R.id.result;
      TextView result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      // The card root is cast last, so a wrong root class shows up only after all three children
      // were found.
      return new RowRequestBinding((MaterialCardView) rootView, date, reason, result);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
