// Stand-in for the player library's analytics event callbacks.
package analytics

fun interface AnalyticsListener {
    fun onEvent(kind: Int, value: Any?)
}

/** Applied to a listener, calls its callback number [kind] with [value]. */
open class EventAction(val kind: Int, val value: Any? = null) : (Any?) -> Unit {
    override fun invoke(listener: Any?) {
        (listener as AnalyticsListener).onEvent(kind, value)
    }
}

class AnalyticsAction(kind: Int) : EventAction(kind)
