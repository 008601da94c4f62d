// Stand-in for the library's deferred action and runner.
package deferred

class DeferredAction(@Volatile var action: Runnable?)

/** Holds deferred work until runPending runs it. */
class DeferredRunner {
    private val pending = ArrayList<Runnable>()

    fun defer(r: Runnable) {
        synchronized(pending) { pending += r }
    }

    companion object {
        @JvmStatic
        fun runPending(r: DeferredRunner) {
            val work = synchronized(r.pending) { r.pending.toList().also { r.pending.clear() } }
            work.forEach { it.run() }
        }
    }
}
