/*
 * Stand-in for androidx.databinding:databinding-runtime (an AAR no served registry offers; only
 * databinding-common is served). Only the members this project calls.
 */
package androidx.databinding;

import android.view.View;

/** A binding holds the root view of the layout it was made for. */
public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
