// Stand-in for the player library's pending listener notification.
package util

/** Kind 1: gives the new state [state] to each listener (a util.Consumer) of the set [listeners]. */
class StateNotification(val listeners: Any?, val state: Any?, val kind: Int) : Runnable {
    override fun run() {
        @Suppress("UNCHECKED_CAST")
        (listeners as StateListenerSet).sendEvent(-1) { (it as Consumer<Any?>).accept(state) }
    }
}
