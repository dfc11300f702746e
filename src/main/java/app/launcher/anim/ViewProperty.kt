package app.launcher.anim

import android.view.View
import kotlin.reflect.KProperty

/**
 * Property delegate for View properties with custom getters
 * Provides fast access to values as if they were getters/setters
 */
class ViewProperty<T: Any>(private var value: T) {

    operator fun getValue(thisRef: View, property: KProperty<*>) = value

    operator fun setValue(thisRef: View, property: KProperty<*>, value: T) {
        this.value = value
        // Every write, even of an unchanged value, schedules a redraw of the owning view on the
        // next animation frame.
        thisRef.postInvalidateOnAnimation()
    }
}
