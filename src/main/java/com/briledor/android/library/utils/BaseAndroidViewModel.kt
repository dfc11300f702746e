package com.briledor.android.library.utils

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

open class BaseAndroidViewModel(application: Application) : AndroidViewModel(application),
    LifecycleObserver {
    /**
     * Start tracking component lifecycle events by listen to [Lifecycle] owner (usualy activity or fragment)
     * lifecycle events. Example: `bindLifecycle(lifecycle)`
     *
     * @param lifecycle the lifecycle instance to track
     */
    fun bindLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    /**
     * Stop tracking component lifecycle events by listen to [Lifecycle] owner (usualy activity or fragment)
     * lifecycle events. Example: `unbindLifecycle(lifecycle)`
     *
     * @param lifecycle the lifecycle instance that is tracked
     */
    fun unbindLifecycle(lifecycle: Lifecycle) {
        lifecycle.removeObserver(this)
    }

    /**
     * Narrows the generic getApplication() to Application so callers need no type argument.
     */
    fun requireApplication(): Application = getApplication()

    /**
     * Default is a no-op; subclasses override it to receive permission results.
     */
    open fun onPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // do nothing
    }
}
