// Stand-in for the futures library's abstract future.
package r

import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/** Completes once, when [value] goes from null to a result ([y] for null) or a [Failure]. */
abstract class h_2<V> : Future<V> {
    @Volatile @JvmField var value: Any? = null
    private val done = CountDownLatch(1)

    class Failure(val cause: Throwable)

    fun setException(t: Throwable): Boolean = complete(Failure(t))

    override fun cancel(mayInterruptIfRunning: Boolean) = complete(Failure(CancellationException()))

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

    private fun complete(update: Any): Boolean = f.b(this, null, update).also { if (it) c(this) }

    @Suppress("UNCHECKED_CAST")
    private fun result(): V {
        val v = value
        if (v is Failure) throw v.cause as? CancellationException ?: ExecutionException(v.cause)
        return (if (v === y) null else v) as V
    }

    /** Compare-and-set on a future's value. */
    class Cas {
        fun b(future: h_2<*>, expect: Any?, update: Any?): Boolean = synchronized(future) {
            if (future.value !== expect) return false
            future.value = update
            true
        }
    }

    companion object {
        @JvmField val y = Any()
        @JvmField val f = Cas()

        /** Wakes the threads waiting in get(). */
        @JvmStatic
        fun c(future: h_2<*>) = future.done.countDown()
    }
}
