/*
 * Binds the views of the activity_main layout to typed fields, so callers reach the fragment
 * container, the camera view and the permissions text without looking them up. Callers either
 * inflate the layout through inflate, which hands the new tree to bind, or pass an existing tree
 * straight to bind. Either way, bind resolves all three views or throws a NullPointerException
 * naming the first one it cannot find.
 */
package net.obrirel.livecomix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.obrirel.livecomix.R;

import org.opencv.android.JavaCameraView;

public final class ActivityMainBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final FrameLayout fraFragment;
    public final JavaCameraView imgMain;
    public final TextView txtPermissions;

    private ActivityMainBinding(FrameLayout rootView, FrameLayout fraFragment, JavaCameraView imgMain, TextView txtPermissions) {
        this.rootView = rootView;
        this.fraFragment = fraFragment;
        this.imgMain = imgMain;
        this.txtPermissions = txtPermissions;
    }

    @Override

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * Inflates with attachToRoot false so the result is the layout's own root, sized with parent's
     * layout params; it is added to parent here only when asked.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        int id;
        // id is set before each lookup, so after a null result it still holds that view's id; if
        // fraFragment is found but imgMain is absent, the message names imgMain.
        missingId: {
            id = R.id.fraFragment;
            FrameLayout fraFragment = ViewBindings.findChildViewById(rootView, id);
            if (fraFragment != null) {
                id = R.id.imgMain;
                JavaCameraView imgMain = ViewBindings.findChildViewById(rootView, id);
                if (imgMain != null) {
                    id = R.id.txtPermissions;
                    TextView txtPermissions = ViewBindings.findChildViewById(rootView, id);
                    if (txtPermissions != null) {
                        return new ActivityMainBinding((FrameLayout) rootView, fraFragment, imgMain, txtPermissions);
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
