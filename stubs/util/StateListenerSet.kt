// Stand-in for the player library's listener set that keeps a state value, and the update applied to that state.
package util

/** [state] is the current state; [handler] is the handler its listeners are notified on. */
class StateListenerSet(@JvmField var state: Any?, @JvmField val handler: HandlerWrapper) : ListenerSet()

fun interface StateUpdate {
    fun apply(value: Any?): Any?
}
