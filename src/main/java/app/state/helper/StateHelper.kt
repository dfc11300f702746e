/*
 * Maps each owner to its StateBuilder and to its last requested state. setState stores the state
 * even before register, and register then applies it, or the builder's default if none was stored.
 * unregister drops both entries.
 */
package app.state.helper

import java.util.WeakHashMap

/** Shows the views of one state of a registered [StateBuilder] and hides the rest. */
object StateHelper {

    private val builders = WeakHashMap<Any, StateBuilder>()
    private val states = WeakHashMap<Any, Int>()

    @JvmStatic
    fun register(builder: StateBuilder) {
        builders[builder.owner] = builder
        (states[builder.owner] ?: builder.defaultState)?.let { setState(builder.owner, it) }
    }

    @JvmStatic
    fun unregister(owner: Any) {
        builders.remove(owner)
        states.remove(owner)
    }

    @JvmStatic
    fun setState(owner: Any, state: Int) {
        states[owner] = state
        builders[owner]?.apply(state)
    }

    @JvmStatic
    fun currentState(owner: Any): Int? = states[owner]
}
