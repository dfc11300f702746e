package app.launcher.anim

import kotlin.reflect.KProperty

/**
 * Property delegate for Float properties with custom getters
 * Provides fast access to values as if they were getters/setters
 * Also limits the possible value range
 */
class FloatDelegate(private var value: Float, private val min: Float = 0f, private val max: Float = 1f) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>) = value

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Float) {
        // Writes outside the range are clamped: with the default 0..1, setting 1.5 stores 1.0. The
        // constructor value is stored as given.
        this.value = value.coerceIn(min, max)
    }
}
