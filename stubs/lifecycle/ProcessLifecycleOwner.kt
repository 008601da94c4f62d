// Stand-in for androidx.lifecycle's ProcessLifecycleOwner.
package lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/** Started and resumed activity counters, whether ON_PAUSE and ON_STOP were sent, and the process lifecycle [registry]. */
class ProcessLifecycleOwner : LifecycleOwner {
    var startedCounter = 0
    var resumedCounter = 0
    var pauseSent = false
    var stopSent = false
    val registry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle get() = registry
}
