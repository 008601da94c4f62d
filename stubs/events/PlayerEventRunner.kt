// Stand-in for the player library's analytics event carrying an event time.
package events

import analytics.AnalyticsListener
import player.Gate

/** Applied to a listener, calls its callback number [kind] with [eventTime]. */
class PlayerEventRunner(val eventTime: Any, val gate: Gate, val kind: Int) : (Any?) -> Unit {
    override fun invoke(listener: Any?) {
        (listener as AnalyticsListener).onEvent(kind, eventTime)
    }
}
