/*
 * Binds the dialog_browser_consent layout, exposing just its LinearLayout root with no child
 * fields. inflate inflates unattached, optionally adds the view to parent, then calls bind, which
 * only rejects null and casts.
 */
package family.mcd.agent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import family.mcd.agent.R;

public final class DialogBrowserConsentBinding implements ViewBinding {
    private final LinearLayout rootView;

    private DialogBrowserConsentBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogBrowserConsentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogBrowserConsentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent here resolves layout parameters without attaching; a true attachToParent
        // with a null parent throws at addView.
        View view = inflater.inflate(R.layout.dialog_browser_consent, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static DialogBrowserConsentBinding bind(@NonNull View view) {
        // No child lookups exist, so a null root is the only failure bind reports, under the
        // message "rootView".
        if (view == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the layout's root is not a LinearLayout.
        return new DialogBrowserConsentBinding((LinearLayout) view);
    }
}
