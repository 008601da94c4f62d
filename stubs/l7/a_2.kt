// Stand-in for the futures library's thread factory with priority and StrictMode policy.
package l7

import android.os.StrictMode
import app.dispatch.TaskRunner
import java.util.concurrent.ThreadFactory

class a_2(@JvmField val c: Int, @JvmField val d: StrictMode.ThreadPolicy?) : ThreadFactory {
    override fun newThread(r: Runnable) = Thread(TaskRunner(16, this, r))
}
