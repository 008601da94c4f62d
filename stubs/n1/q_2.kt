// Stand-in for the player library's connectivity-change receiver.
package n1

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.dispatch.TaskRunner
import java.util.concurrent.Executors

/** On each connectivity change, works out the network type for observer [b] off the main thread. */
class q_2(@JvmField val b: Any?, val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        worker.execute(TaskRunner(23, this, context))
    }

    private companion object {
        val worker = Executors.newSingleThreadExecutor()
    }
}
