// Stand-in for the player library's listener set under the name the player state uses.
package listeners

import util.ListenerSet

class ListenerDispatch : ListenerSet() {
    companion object {
        /** Gives [item] to each listener, in the order they were added. */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun deliver(set: ListenerDispatch, item: Any?) = set.sendEvent(0) { (it as (Any?) -> Unit)(item) }
    }
}
