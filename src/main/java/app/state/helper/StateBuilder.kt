package app.state.helper

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Groups the views of a screen by display state: each state is a number, and the views added under
 * it are the ones shown in that state. [StateHelper] shows the views of the current state and
 * hides the others.
 */
class StateBuilder private constructor(internal val owner: Any, private val root: () -> View?) {

    private val viewsByState = LinkedHashMap<Int, MutableList<Int>>()
    internal var defaultState: Int? = null

    fun add(state: Int, viewId: Int): StateBuilder {
        viewsByState.getOrPut(state) { mutableListOf() }.add(viewId)
        return this
    }

    fun setDefault(state: Int): StateBuilder {
        defaultState = state
        return this
    }

    internal fun apply(state: Int) {
        val root = root() ?: return
        val shown = viewsByState[state].orEmpty()
        viewsByState.values.flatten().distinct().forEach { id ->
            root.findViewById<View>(id)?.visibility = if (id in shown) View.VISIBLE else View.GONE
        }
    }

    companion object {
        @JvmStatic
        fun from(fragment: Fragment) = StateBuilder(fragment) { fragment.view }

        @JvmStatic
        fun from(activity: Activity) = StateBuilder(activity) { activity.findViewById(android.R.id.content) }
    }
}
