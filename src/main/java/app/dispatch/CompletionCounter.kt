package app.dispatch

/**
 * Latch over [count] parts: each part runs DispatchTask(counter, 0), and [onComplete] runs when the last one has.
 */
class CompletionCounter(count: Int, private val onComplete: Runnable) {
    val lock = Any()
    var cancelled = false
    var remaining = count
    var failure: Exception? = null

    fun complete() = onComplete.run()

    fun cancel() {
        synchronized(lock) { cancelled = true }
    }
}
