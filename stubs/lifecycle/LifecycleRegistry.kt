// Stand-in for androidx.lifecycle's LifecycleRegistry, the lifecycle of ComponentActivity and ProcessLifecycleOwner.
package lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.CopyOnWriteArrayList

/** [state] counts the up-steps reached (1 created, 2 started, 3 resumed); [last] is the last event handled. */
class LifecycleRegistry(private val owner: LifecycleOwner) : Lifecycle() {
    val observers = CopyOnWriteArrayList<LifecycleEventObserver>()
    var state = 0
        private set
    var last: Event? = null

    override val currentState: State get() = last?.targetState ?: State.INITIALIZED

    /** Adds the observer and replays the events up to the current state. */
    override fun addObserver(observer: LifecycleObserver) {
        observers += observer as LifecycleEventObserver
        for (i in 0 until state) observer.onStateChanged(owner, Event.entries[i])
    }

    override fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }

    fun handleLifecycleEvent(event: Event) {
        last = event
        state = if (event.ordinal < 3) event.ordinal + 1 else 5 - event.ordinal
        observers.forEach { it.onStateChanged(owner, event) }
    }
}
