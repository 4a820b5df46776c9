/*
 * Binds the activity_blocked layout, whose ScrollView root holds two required MaterialButtons,
 * home and requests. Callers either inflate the layout through inflate, which ends in bind, or
 * pass an existing view to bind. bind fails fast with the missing view's resource name if either
 * button is absent.
 */
package family.mcd.agent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import family.mcd.agent.R;

public final class ActivityBlockedBinding implements ViewBinding {
    private final ScrollView rootView;

    @NonNull
    public final MaterialButton home;

    @NonNull
    public final MaterialButton requests;

    /**
     * Private, so instances come only from bind, after both buttons have been found non-null.
     */
    private ActivityBlockedBinding(ScrollView rootView, MaterialButton home, MaterialButton requests) {
        this.rootView = rootView;
        this.home = home;
        this.requests = requests;
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBlockedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBlockedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false even when attaching is asked for, so parent only
        // supplies layout parameters and the view is added by hand below; a true flag with a null
        // parent throws at addView.
        View view = inflater.inflate(R.layout.activity_blocked, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ActivityBlockedBinding bind(@NonNull View view) {

        // id is set before each lookup so that, after a break, it still holds the ID that was not
        // found, which the message below names.
        int id;
        missingId: {
            id = R.id.home;
            MaterialButton home = ViewBindings.findChildViewById(view, id);
            if (home == null) {
                break missingId;
            }

            id = R.id.requests;
            MaterialButton requests = ViewBindings.findChildViewById(view, id);
            if (requests == null) {
                break missingId;
            }

            return new ActivityBlockedBinding((ScrollView) view, home, requests);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
