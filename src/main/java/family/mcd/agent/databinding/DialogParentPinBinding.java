/*
 * Binds the dialog_parent_pin layout: a LinearLayout root with an error TextView and a pin
 * EditText. bind finds error first, then pin, and throws naming whichever is missing first.
 * inflate routes through bind, so both fields are non-null on any binding it returns.
 */
package family.mcd.agent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import family.mcd.agent.R;

public final class DialogParentPinBinding implements ViewBinding {
    private final LinearLayout rootView;

    @NonNull
    public final TextView error;

    @NonNull
    public final EditText pin;

    private DialogParentPinBinding(LinearLayout rootView, TextView error, EditText pin) {
        this.rootView = rootView;
        this.error = error;
        this.pin = pin;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogParentPinBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogParentPinBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout parameters here; the view is added below when attachToParent
        // is true, which then needs a non-null parent.
        View view = inflater.inflate(R.layout.dialog_parent_pin, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static DialogParentPinBinding bind(@NonNull View view) {

        // Holds the ID of the lookup in progress; if error is found but pin is not, the break
        // leaves id at R.id.pin and the message names that resource.
        int id;
        missingId: {
            id = R.id.error;
            TextView error = ViewBindings.findChildViewById(view, id);
            if (error == null) {
                break missingId;
            }

            id = R.id.pin;
            EditText pin = ViewBindings.findChildViewById(view, id);
            if (pin == null) {
                break missingId;
            }

            // Casts the root to LinearLayout; a different root type throws ClassCastException
            // rather than the missing-ID error.
            return new DialogParentPinBinding((LinearLayout) view, error, pin);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
