// Stand-in for the player library's listener set.
package util

import java.util.concurrent.CopyOnWriteArrayList

open class ListenerSet {
    val listeners = CopyOnWriteArrayList<Any>()
    var released = false

    fun add(listener: Any) {
        if (!released) listeners.add(listener)
    }

    /** Sends the event to every listener; a released set drops it. */
    fun sendEvent(flag: Int, event: (Any?) -> Unit) {
        if (!released) listeners.forEach(event)
    }

    fun release() {
        released = true
        listeners.clear()
    }
}
