// Stand-in for the Flutter channel's task runner.
package scheduling

import java.util.concurrent.Executor

class TaskRunner(private val executor: Executor) {
    fun post(r: Runnable): Boolean {
        executor.execute(r)
        return true
    }
}
