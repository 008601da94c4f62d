// Stand-in for androidx.activity's ComponentActivity, its lifecycle registry and back dispatcher.
package d

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.window.OnBackInvokedDispatcher
import androidx.lifecycle.m_2
import androidx.lifecycle.r_2

open class k_2 : Activity() {
    @JvmField val a_3 = Registry(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        a_3.e(m_2.ON_CREATE)
    }

    companion object {
        /** On ON_CREATE hands the component's back-invoked dispatcher (API 33+) to [callback]. */
        @JvmStatic
        fun l(callback: t_2, component: k_2, source: Any?, event: Any?) {
            if (event == m_2.ON_CREATE && Build.VERSION.SDK_INT >= 33) {
                callback.a = component.onBackInvokedDispatcher
            }
        }
    }
}

/** Lifecycle registry: [state] counts the up-steps reached (1 created, 2 started, 3 resumed). */
class Registry(private val owner: Any) {
    private val observers = ArrayList<r_2>()
    var state = 0
        private set

    /** Adds the observer and replays the events up to the current state. */
    fun a(observer: r_2) {
        observers += observer
        for (i in 0 until state) observer.a(owner, m_2.entries[i])
    }

    fun e(event: m_2) {
        state = if (event.ordinal < 3) event.ordinal + 1 else 5 - event.ordinal
        observers.forEach { it.a(owner, event) }
    }
}

/** Back-pressed dispatcher; [a] is the platform dispatcher it reports to. */
class t_2 {
    var a: OnBackInvokedDispatcher? = null
}
