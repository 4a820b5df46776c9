/*
 * Binds the card_updates layout, whose MaterialCardView root holds the automatic-updates switch,
 * the check, install-source and install-update buttons, and three TextViews for installed version,
 * last check and status. bind looks up seven children by ID in a fixed order and throws, naming
 * the first one missing, before any binding is built. The root is exposed twice, through getRoot
 * and as updateCard. Because a binding exists only when every required view was found, update code
 * can set text and listeners without null checks.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import family.mcd.agent.R;

public final class CardUpdatesBinding implements ViewBinding {
    private final MaterialCardView rootView;

    @NonNull
    public final SwitchMaterial automaticUpdates;

    @NonNull
    public final MaterialButton checkUpdate;

    @NonNull
    public final MaterialButton installSource;

    @NonNull
    public final MaterialButton installUpdate;

    @NonNull
    public final TextView installedVersion;

    /**
     * Same object as rootView: bind assigns the cast root here rather than searching for a child
     * with this ID.
     */
    @NonNull
    public final MaterialCardView updateCard;

    @NonNull
    public final TextView updateChecked;

    @NonNull
    public final TextView updateStatus;

    private CardUpdatesBinding(MaterialCardView rootView, SwitchMaterial automaticUpdates,
            MaterialButton checkUpdate, MaterialButton installSource,
            MaterialButton installUpdate, TextView installedVersion, MaterialCardView updateCard,
            TextView updateChecked, TextView updateStatus) {
        this.rootView = rootView;
        this.automaticUpdates = automaticUpdates;
        this.checkUpdate = checkUpdate;
        this.installSource = installSource;
        this.installUpdate = installUpdate;
        this.installedVersion = installedVersion;
        this.updateCard = updateCard;
        this.updateChecked = updateChecked;
        this.updateStatus = updateStatus;
    }

    @NonNull
    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CardUpdatesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CardUpdatesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so parent only provides layout parameters; when attachToParent is
        // true the view is added below, which needs a non-null parent.
        View view = inflater.inflate(R.layout.card_updates, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static CardUpdatesBinding bind(@NonNull View view) {

        // Updated before each lookup so that, after a break out of the labeled block, it names the
        // view that was not found.
        int id;
        missingId: {
            id = R.id.automaticUpdates;
            SwitchMaterial automaticUpdates = ViewBindings.findChildViewById(view, id);
            if (automaticUpdates == null) {
                break missingId;
            }

            id = R.id.checkUpdate;
            MaterialButton checkUpdate = ViewBindings.findChildViewById(view, id);
            if (checkUpdate == null) {
                break missingId;
            }

            id = R.id.installSource;
            MaterialButton installSource = ViewBindings.findChildViewById(view, id);
            if (installSource == null) {
                break missingId;
            }

            id = R.id.installUpdate;
            MaterialButton installUpdate = ViewBindings.findChildViewById(view, id);
            if (installUpdate == null) {
                break missingId;
            }

            id = R.id.installedVersion;
            TextView installedVersion = ViewBindings.findChildViewById(view, id);
            if (installedVersion == null) {
                break missingId;
            }

            // No lookup here: the card is the root view itself, so id is left unchanged and this
            // step cannot reach the missing-ID path.
            MaterialCardView updateCard = (MaterialCardView) view;

            id = R.id.updateChecked;
            TextView updateChecked = ViewBindings.findChildViewById(view, id);
            if (updateChecked == null) {
                break missingId;
            }

            id = R.id.updateStatus;
            TextView updateStatus = ViewBindings.findChildViewById(view, id);
            if (updateStatus == null) {
                break missingId;
            }

            // Casts the root to MaterialCardView; a layout whose root is another type throws
            // ClassCastException instead of the missing-ID error.
            return new CardUpdatesBinding((MaterialCardView) view, automaticUpdates, checkUpdate,
                    installSource, installUpdate, installedVersion, updateCard, updateChecked,
                    updateStatus);
        }
        // Reached only by a break; getResourceName turns the numeric ID into its package:type/name
        // form for the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
