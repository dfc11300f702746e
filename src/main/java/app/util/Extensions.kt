/*
 * Sets a MutableLiveData value from inside a CoroutinesUtils.launchMain block.
 */
package app.util

import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<T>.updateLiveData(value: T) = CoroutinesUtils.launchMain { this@updateLiveData.value = value }
