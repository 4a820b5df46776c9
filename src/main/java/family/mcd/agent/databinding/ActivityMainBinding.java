/*
 * Binds the activity_main layout: a LinearLayout root with a FrameLayout content area, a
 * BottomNavigationView, a status TextView and an updateAvailable MaterialButton. Both inflate
 * overloads route through bind, which looks up the four children in a fixed order and stops at the
 * first one missing, reporting its resource name in a NullPointerException. Code that swaps
 * screens into content or shows the update button can rely on every field being non-null once a
 * binding exists.
 */
package family.mcd.agent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

import family.mcd.agent.R;

public final class ActivityMainBinding implements ViewBinding {
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout content;

    @NonNull
    public final BottomNavigationView navigation;

    @NonNull
    public final TextView status;

    @NonNull
    public final MaterialButton updateAvailable;

    private ActivityMainBinding(LinearLayout rootView, FrameLayout content,
            BottomNavigationView navigation, TextView status, MaterialButton updateAvailable) {
        this.rootView = rootView;
        this.content = content;
        this.navigation = navigation;
        this.status = status;
        this.updateAvailable = updateAvailable;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only so layout parameters resolve; attachment happens below and needs a
        // non-null parent whenever attachToParent is true.
        View view = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View view) {

        int id;
        // Each break skips to the error path with id left at the failed lookup; for example, a
        // layout lacking R.id.status gets past content and navigation, then throws naming the
        // status resource.
        missingId: {
            id = R.id.content;
            FrameLayout content = ViewBindings.findChildViewById(view, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.navigation;
            BottomNavigationView navigation = ViewBindings.findChildViewById(view, id);
            if (navigation == null) {
                break missingId;
            }

            id = R.id.status;
            TextView status = ViewBindings.findChildViewById(view, id);
            if (status == null) {
                break missingId;
            }

            id = R.id.updateAvailable;
            MaterialButton updateAvailable = ViewBindings.findChildViewById(view, id);
            if (updateAvailable == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a LinearLayout; any other root type throws
            // ClassCastException here.
            return new ActivityMainBinding((LinearLayout) view, content, navigation, status, updateAvailable);
        }
        // getResourceName turns the numeric ID into its package:type/name form so the message is
        // readable.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
