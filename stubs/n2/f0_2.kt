// Stand-in for the player library's player internals (listener, owner, player) under shrunk names; the work is player.PlayerImpl's.
package n2

import analytics.AnalyticsCollector
import util.ListenerSet

/** A listener attached to [b]. */
class f0_2(@JvmField val b: Owner)

class Owner(@JvmField val a: Player)

class Player : player.PlayerImpl(Collector()) {
    var e0: k1.d1_2? = null
    var S: k1.q_2? = null
    var H: Any? = null
    val n = Listeners()
    val t = analytics as Collector
}

class Listeners : ListenerSet() {
    @Suppress("UNCHECKED_CAST")
    fun e(flag: Int, event: Any?) = sendEvent(flag, event as (Any?) -> Unit)
}

class Collector : AnalyticsCollector() {
    fun K(): Any? = currentEventTime()

    fun L(eventTime: Any?, flag: Int, event: (Any?) -> Unit) = sendEvent(eventTime, flag, event)
}
