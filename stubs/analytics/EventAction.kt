// Stand-in for the player library's analytics event callbacks.
package analytics

fun interface AnalyticsListener {
    fun onEvent(kind: Int, eventTime: Any?)
}

/** Applied to a listener, calls its callback number [kind]. */
open class EventAction(val kind: Int) : (Any?) -> Unit {
    override fun invoke(listener: Any?) {
        (listener as AnalyticsListener).onEvent(kind, null)
    }
}

class AnalyticsAction(kind: Int) : EventAction(kind)
