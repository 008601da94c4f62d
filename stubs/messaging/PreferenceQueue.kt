// Stand-in for the messaging library's queue kept in SharedPreferences.
package messaging

import android.content.SharedPreferences
import app.dispatch.DispatchTask
import java.util.ArrayDeque
import java.util.concurrent.Executor

/** A string queue; each change is written to [preferences] under [key] by DispatchTask(this, 2) on [executor]. */
class PreferenceQueue(val preferences: SharedPreferences, val key: String, val separator: String, private val executor: Executor) {
    val queue = ArrayDeque<String>()

    fun add(item: String) = change { queue.add(item) }

    fun remove(item: String) = change { queue.remove(item) }

    private fun change(edit: () -> Boolean): Boolean {
        val changed = synchronized(queue, edit)
        if (changed) executor.execute(DispatchTask(this, 2))
        return changed
    }
}
