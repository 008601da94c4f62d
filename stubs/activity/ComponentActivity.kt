// Stand-in for androidx.activity's ComponentActivity, its lifecycle registry and back dispatcher.
package activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.window.OnBackInvokedDispatcher
import androidx.lifecycle.m_2
import androidx.lifecycle.r_2

open class ComponentActivity : Activity() {
    @JvmField val lifecycleRegistry = LifecycleRegistry(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(m_2.ON_CREATE)
    }

    companion object {
        /** On ON_CREATE hands the component's back-invoked dispatcher (API 33+) to [dispatcher]. */
        @JvmStatic
        fun attachBackDispatcher(dispatcher: OnBackPressedDispatcher, component: ComponentActivity, source: Any?, event: Any?) {
            if (event == m_2.ON_CREATE && Build.VERSION.SDK_INT >= 33) {
                dispatcher.onBackInvokedDispatcher = component.onBackInvokedDispatcher
            }
        }
    }
}

/** Lifecycle registry: [state] counts the up-steps reached (1 created, 2 started, 3 resumed). */
class LifecycleRegistry(private val owner: Any) {
    private val observers = ArrayList<r_2>()
    var state = 0
        private set

    /** Adds the observer and replays the events up to the current state. */
    fun addObserver(observer: r_2) {
        observers += observer
        for (i in 0 until state) observer.a(owner, m_2.entries[i])
    }

    fun handleLifecycleEvent(event: m_2) {
        state = if (event.ordinal < 3) event.ordinal + 1 else 5 - event.ordinal
        observers.forEach { it.a(owner, event) }
    }
}

/** Back-pressed dispatcher; [onBackInvokedDispatcher] is the platform dispatcher it reports to. */
class OnBackPressedDispatcher {
    var onBackInvokedDispatcher: OnBackInvokedDispatcher? = null
}
