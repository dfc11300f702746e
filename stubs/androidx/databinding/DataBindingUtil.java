/*
 * Stand-in for androidx.databinding:databinding-runtime (an AAR no served registry offers; only
 * databinding-common is served). Only the members this project calls.
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates a layout and asks the app's binder mapper (com.briledor.android.library
 * .DataBinderMapperImpl, which the generated merged mapper would name), then its dependencies,
 * for the layout's binding.
 */
public final class DataBindingUtil {
    private static final DataBinderMapper MAPPER = new com.briledor.android.library.DataBinderMapperImpl();

    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent && parent != null) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return (T) bind(MAPPER, view, layoutId);
    }

    private static ViewDataBinding bind(DataBinderMapper mapper, View view, int layoutId) {
        ViewDataBinding binding = mapper.getDataBinder(null, view, layoutId);
        if (binding != null) {
            return binding;
        }
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            binding = bind(dependency, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }
}
