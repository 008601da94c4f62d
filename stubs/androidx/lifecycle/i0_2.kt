// Stand-in for androidx.lifecycle's ProcessLifecycleOwner under its shrunk name.
package androidx.lifecycle

import java.util.concurrent.CopyOnWriteArrayList

/** a: started activities, b: resumed ones; c, d: ON_PAUSE and ON_STOP sent. f is the process lifecycle. */
class i0_2 {
    var a = 0
    var b = 0
    var c = false
    var d = false
    val f = Registry(this)

    class Registry(private val owner: Any) {
        val observers = CopyOnWriteArrayList<r_2>()
        var last: m_2? = null

        fun e(event: m_2) {
            last = event
            observers.forEach { it.a(owner, event) }
        }
    }
}
