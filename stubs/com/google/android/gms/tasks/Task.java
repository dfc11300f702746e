/*
 * Stand-in for Task of Play services (com.google.android.gms:play-services-tasks), which no served
 * registry offers. The location stand-in hands out tasks that are already complete.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    /** As with Play services, the listener is called on the main thread. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
