/*
 * Stand-in for androidx.databinding:databinding-runtime (an AAR no served registry offers; only
 * databinding-common is served). Only the members this project calls.
 */
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

/** A value that tells its callbacks when set() changes it. */
public class ObservableField<T> implements Observable {
    private final List<OnPropertyChangedCallback> callbacks = new ArrayList<>();
    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            List<OnPropertyChangedCallback> current;
            synchronized (callbacks) {
                current = new ArrayList<>(callbacks);
            }
            for (OnPropertyChangedCallback callback : current) {
                callback.onPropertyChanged(this, 0);
            }
        }
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }
}
