// Stand-in for the library's serial executor.
package executors

import app.dispatch.DispatchTask
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** Runs its tasks on [executor] one at a time, in order (each step is DispatchTask(this, 28)). */
class SerialExecutor(val executor: Executor) : Executor {
    val queue: Queue<Runnable> = ConcurrentLinkedQueue()
    val running = AtomicBoolean()

    override fun execute(r: Runnable) {
        queue.offer(r)
        executor.execute(DispatchTask(this, 28))
    }
}
