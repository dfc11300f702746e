/*
 * Stand-in for androidx.databinding:databinding-runtime (an AAR no served registry offers; only
 * databinding-common is served). Only the members this project calls.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/** Makes the binding of a layout; a mapper may hand unknown layouts on to its dependencies. */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
