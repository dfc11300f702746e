/*
 * Stand-in for OnCompleteListener of Play services (com.google.android.gms:play-services-tasks),
 * which no served registry offers.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
