// Stand-in for the player library's pending listener notification.
package n1

/** Kind 1: gives the new state [b] to each listener (a util.Consumer) of the set [a]. */
class b_2(val a: Any?, val b: Any?, val kind: Int) : Runnable {
    override fun run() {
        @Suppress("UNCHECKED_CAST")
        (a as l.n_2).sendEvent(-1) { (it as util.Consumer<Any?>).accept(b) }
    }
}
