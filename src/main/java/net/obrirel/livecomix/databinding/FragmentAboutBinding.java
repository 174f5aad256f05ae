/*
 * Gives the fragment_about layout, rooted at a ScrollView, typed handles to its read-me button and
 * its thanks and version texts. inflate builds the tree and passes it to bind, which looks up each
 * view in turn. It returns a binding only when all three exist.
 */
package net.obrirel.livecomix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.obrirel.livecomix.R;

public final class FragmentAboutBinding implements ViewBinding {
    private final ScrollView rootView;

    public final Button cmdReadMe;
    public final TextView txtThanks;
    public final TextView txtVersion;

    private FragmentAboutBinding(ScrollView rootView, Button cmdReadMe, TextView txtThanks, TextView txtVersion) {
        this.rootView = rootView;
        this.cmdReadMe = cmdReadMe;
        this.txtThanks = txtThanks;
        this.txtVersion = txtVersion;
    }

    @Override

    public ScrollView getRoot() {
        return rootView;
    }

    public static FragmentAboutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    public static FragmentAboutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.fragment_about, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Views are checked in the order cmdReadMe, txtThanks, txtVersion. The first null ends the
     * search, and the resource name of the id held at that moment goes into the
     * NullPointerException message.
     */
    public static FragmentAboutBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.cmdReadMe;
            Button cmdReadMe = ViewBindings.findChildViewById(rootView, id);
            if (cmdReadMe != null) {
                id = R.id.txtThanks;
                TextView txtThanks = ViewBindings.findChildViewById(rootView, id);
                if (txtThanks != null) {
                    id = R.id.txtVersion;
                    TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
                    if (txtVersion != null) {
                        // The root is cast to ScrollView, so a tree with another root type fails
                        // here with a ClassCastException even when all three children are found.
                        return new FragmentAboutBinding((ScrollView) rootView, cmdReadMe, txtThanks, txtVersion);
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
