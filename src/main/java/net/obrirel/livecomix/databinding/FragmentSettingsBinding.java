/*
 * Exposes the six check boxes of the fragment_settings layout, under a ScrollView root, as fields
 * on one object. inflate builds the layout and passes it to bind, or a caller can pass an existing
 * tree to bind directly. A binding exists only once all six boxes are found; otherwise bind
 * throws. The fields are final, so each binding keeps the same views for its whole lifetime.
 */
package net.obrirel.livecomix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.obrirel.livecomix.R;

public final class FragmentSettingsBinding implements ViewBinding {
    private final ScrollView rootView;

    public final CheckBox chkFrontCamera;
    public final CheckBox chkMakeNoise;
    public final CheckBox chkNegativeImage;
    public final CheckBox chkShowSecondGallery;
    public final CheckBox chkShutterButtons;
    public final CheckBox chkShuttersNotInCorners;

    /**
     * Private, so instances come only from bind, after every view has been checked to be non-null.
     */
    private FragmentSettingsBinding(
        ScrollView rootView,
        CheckBox chkFrontCamera,
        CheckBox chkMakeNoise,
        CheckBox chkNegativeImage,
        CheckBox chkShowSecondGallery,
        CheckBox chkShutterButtons,
        CheckBox chkShuttersNotInCorners
    ) {
        this.rootView = rootView;
        this.chkFrontCamera = chkFrontCamera;
        this.chkMakeNoise = chkMakeNoise;
        this.chkNegativeImage = chkNegativeImage;
        this.chkShowSecondGallery = chkShowSecondGallery;
        this.chkShutterButtons = chkShutterButtons;
        this.chkShuttersNotInCorners = chkShuttersNotInCorners;
    }

    @Override

    public ScrollView getRoot() { return rootView; }

    public static FragmentSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * When attachToRoot is true, the new tree is appended to parent as its last child before bind
     * runs. The returned binding then points at views already inside parent, while its root stays
     * the inflated ScrollView, not parent.
     */
    public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.fragment_settings, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentSettingsBinding bind(View rootView) {
        int id;
        // Each of the six lookups sets id first, so a null at any depth leaves the failing view's
        // id for the message. For example, if only chkShutterButtons is absent, the first four
        // lookups succeed and the exception names chkShutterButtons; chkShuttersNotInCorners is
        // never searched.
        missingId: {
            id = R.id.chkFrontCamera;
            CheckBox chkFrontCamera = ViewBindings.findChildViewById(rootView, id);
            if (chkFrontCamera != null) {
                id = R.id.chkMakeNoise;
                CheckBox chkMakeNoise = ViewBindings.findChildViewById(rootView, id);
                if (chkMakeNoise != null) {
                    id = R.id.chkNegativeImage;
                    CheckBox chkNegativeImage = ViewBindings.findChildViewById(rootView, id);
                    if (chkNegativeImage != null) {
                        id = R.id.chkShowSecondGallery;
                        CheckBox chkShowSecondGallery = ViewBindings.findChildViewById(rootView, id);
                        if (chkShowSecondGallery != null) {
                            id = R.id.chkShutterButtons;
                            CheckBox chkShutterButtons = ViewBindings.findChildViewById(rootView, id);
                            if (chkShutterButtons != null) {
                                id = R.id.chkShuttersNotInCorners;
                                CheckBox chkShuttersNotInCorners = ViewBindings.findChildViewById(rootView, id);
                                if (chkShuttersNotInCorners != null) {
                                    // The root is cast to ScrollView here, so a tree whose root is
                                    // another view type throws a ClassCastException after all six
                                    // lookups pass.
                                    return new FragmentSettingsBinding((ScrollView) rootView, chkFrontCamera, chkMakeNoise, chkNegativeImage, chkShowSecondGallery, chkShutterButtons, chkShuttersNotInCorners);
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // getResourceName turns the numeric id into its resource name, so the message names the
        // missing view rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
