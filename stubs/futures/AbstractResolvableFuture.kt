// Stand-in for the futures library's abstract future.
package futures

import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/** Completes once, when [value] goes from null to a result ([NULL] for null) or a [Failure]. */
abstract class AbstractResolvableFuture<V> : Future<V> {
    @Volatile @JvmField var value: Any? = null
    private val done = CountDownLatch(1)

    class Failure(val cause: Throwable)

    fun setException(t: Throwable): Boolean = trySet(Failure(t))

    /**
     * mayInterruptIfRunning is ignored here; the futures library keeps it, so wasInterrupted()
     * gives true after cancel(true).
     */
    override fun cancel(mayInterruptIfRunning: Boolean) = trySet(Failure(CancellationException()))

    override fun isCancelled() = (value as? Failure)?.cause is CancellationException

    override fun isDone() = value != null

    override fun get(): V {
        done.await()
        return result()
    }

    override fun get(timeout: Long, unit: TimeUnit): V {
        if (!done.await(timeout, unit)) throw TimeoutException()
        return result()
    }

    private fun trySet(update: Any): Boolean = ATOMIC_HELPER.casValue(this, null, update).also { if (it) complete(this) }

    @Suppress("UNCHECKED_CAST")
    private fun result(): V {
        val v = value
        if (v is Failure) throw v.cause as? CancellationException ?: ExecutionException(v.cause)
        return (if (v === NULL) null else v) as V
    }

    /** Compare-and-set on a future's value. */
    class AtomicHelper {
        fun casValue(future: AbstractResolvableFuture<*>, expect: Any?, update: Any?): Boolean = synchronized(future) {
            if (future.value !== expect) return false
            future.value = update
            true
        }
    }

    companion object {
        @JvmField val NULL = Any()
        @JvmField val ATOMIC_HELPER = AtomicHelper()

        /** Wakes the threads waiting in get(). */
        @JvmStatic
        fun complete(future: AbstractResolvableFuture<*>) = future.done.countDown()
    }
}
