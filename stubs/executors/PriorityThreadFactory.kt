// Stand-in for the futures library's thread factory with priority and StrictMode policy.
package executors

import android.os.StrictMode
import app.dispatch.TaskRunner
import java.util.concurrent.ThreadFactory

/** [c] is the thread priority; [d] is the StrictMode policy, if any. */
class PriorityThreadFactory(@JvmField val c: Int, @JvmField val d: StrictMode.ThreadPolicy?) : ThreadFactory {
    override fun newThread(r: Runnable) = Thread(TaskRunner(16, this, r))
}
