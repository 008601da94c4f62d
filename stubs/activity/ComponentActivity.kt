// Stand-in for androidx.activity's ComponentActivity and its back dispatcher.
package activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.window.OnBackInvokedDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import lifecycle.LifecycleRegistry

open class ComponentActivity : Activity(), LifecycleOwner {
    @JvmField val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    companion object {
        /** On ON_CREATE hands the component's back-invoked dispatcher (API 33+) to [dispatcher]. */
        @JvmStatic
        fun attachBackDispatcher(dispatcher: OnBackPressedDispatcher, component: ComponentActivity, source: Any?, event: Any?) {
            if (event == Lifecycle.Event.ON_CREATE && Build.VERSION.SDK_INT >= 33) {
                dispatcher.onBackInvokedDispatcher = component.onBackInvokedDispatcher
            }
        }
    }
}

/** Back-pressed dispatcher; [onBackInvokedDispatcher] is the platform dispatcher it reports to. */
class OnBackPressedDispatcher {
    var onBackInvokedDispatcher: OnBackInvokedDispatcher? = null
}
